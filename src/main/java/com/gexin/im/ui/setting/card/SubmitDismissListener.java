/*
 * Closes the confirm dialog and then saves FriendCardEditor, unlike
 * DismissConfirmDialogClickListener, which only closes it.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class SubmitDismissListener
	implements View.OnClickListener
{
	
	final FriendCardEditor owner;
	
	SubmitDismissListener(FriendCardEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.confirmDialog.dismiss();
		owner.save();
	}
}
