package com.gexin.im.ui.setting.card;

import android.content.DialogInterface;

class ReturnDismissListener
	implements DialogInterface.OnDismissListener
{
	
	final FriendCardEditor owner;
	
	ReturnDismissListener(FriendCardEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Same return as FriendCardDoneClickListener but without saving. Id 153 is skipped by popping
		// once more.
		int lastPage = owner.activity.popPageId();
		if (lastPage == 153)
		{
			owner.activity.switchPage(0, owner.activity.popPageId());
		}
		else
		{
			owner.activity.switchPage(0, lastPage);
		}
	}
}
