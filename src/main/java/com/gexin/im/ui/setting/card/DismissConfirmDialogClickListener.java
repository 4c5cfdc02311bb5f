/*
 * Closes FriendCardEditor's confirm dialog without saving, unlike SubmitDismissListener, which
 * also saves.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class DismissConfirmDialogClickListener
	implements View.OnClickListener
{
	
	final FriendCardEditor owner;
	
	DismissConfirmDialogClickListener(FriendCardEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.confirmDialog.dismiss();
	}
}
