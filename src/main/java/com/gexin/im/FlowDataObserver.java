/*
 * Keeps the ViewFlow selection matched to adapter changes. onChanged scans the adapter for the
 * view at anchorIndex and makes the first equal position selectedPosition. If the anchor slot is
 * empty or no item matches, the old position is kept, and refreshSelection runs either way.
 */
package com.gexin.im;

import android.database.DataSetObserver;
import android.view.View;

class FlowDataObserver extends DataSetObserver
{
	final ViewFlow flow;

	FlowDataObserver(ViewFlow flow)
	{
		this.flow = flow;
	}
	@Override
	public void onChanged()
	{
		View anchorView = flow.getChildAt(flow.anchorIndex);
		if (anchorView != null)
		{
			for (int i = 0; i < flow.adapter.getCount(); i++)
			{
				if (anchorView.equals(flow.adapter.getItem(i)))
				{
					flow.selectedPosition = i;
					break;
				}
			}
		}
		flow.refreshSelection();
	}
	@Override
	public void onInvalidated()
	{
	}
}
