package com.gexin.im.ui.setting.card;

import android.view.View;

class DismissClickListener3
	implements View.OnClickListener
{
	
	final FriendCardEditor owner;
	
	DismissClickListener3(FriendCardEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		// Closes the confirm dialog without saving.
		owner.confirmDialog.dismiss();
	}
}
