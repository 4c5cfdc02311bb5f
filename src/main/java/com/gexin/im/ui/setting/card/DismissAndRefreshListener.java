/*
 * On click, closes the owner's save dialog first and then calls saveContact.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class DismissAndRefreshListener implements android.view.View.OnClickListener
{
	final NativeCardPage owner;
	
	DismissAndRefreshListener(NativeCardPage owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.saveDialog.dismiss();
		owner.saveContact();
	}
}
