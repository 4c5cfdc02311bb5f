/*
 * On any click, calls the owner's showAddDialog, whatever view was tapped.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class DialogRefreshClickListener implements android.view.View.OnClickListener
{
	final NativeCardPage owner;
	
	DialogRefreshClickListener(NativeCardPage owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.showAddDialog();
	}
}
