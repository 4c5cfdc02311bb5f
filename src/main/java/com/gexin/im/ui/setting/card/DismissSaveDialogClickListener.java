/*
 * Closes the owner's save dialog on click without calling saveContact.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class DismissSaveDialogClickListener implements android.view.View.OnClickListener
{
	final NativeCardPage owner;

	DismissSaveDialogClickListener(NativeCardPage owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.saveDialog.dismiss();
	}
}
