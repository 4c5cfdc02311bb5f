/*
 * Any click calls the owner's handleBack; the clicked view is ignored.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class RefreshClickListener implements android.view.View.OnClickListener
{
	final NativeCardPage parent;
	
	RefreshClickListener(NativeCardPage parent)
	{
		this.parent = parent;
	}

	@Override
	public void onClick(View v)
	{
		parent.handleBack();
	}
}
