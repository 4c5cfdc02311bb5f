/*
 * One-shot layout callback: it first unregisters the flow's layoutListener, then applies
 * selectedPosition after layout.
 */
package com.gexin.im;

import android.view.ViewTreeObserver;

class FlowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final ViewFlow flow;

	FlowLayoutListener(ViewFlow flow)
	{
		this.flow = flow;
	}

	@Override
	public void onGlobalLayout()
	{
		flow.getViewTreeObserver().removeGlobalOnLayoutListener(
				flow.layoutListener);
		flow.setSelection(flow.selectedPosition);
	}
}
