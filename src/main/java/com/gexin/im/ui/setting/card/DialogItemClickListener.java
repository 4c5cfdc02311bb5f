package com.gexin.im.ui.setting.card;

import android.view.View;

class DialogItemClickListener
	implements View.OnClickListener
{
	
	final FriendCardEditor owner;
	
	DialogItemClickListener(FriendCardEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View item)
	{
		// popup items are told apart by their numeric view ids
		switch (item.getId())
		{
		// Ids 1 and 3 must match the ids given to the popup items. Other ids are ignored.
		case 1:
			owner.popupDialog.dismiss();
			owner.addPhoneRow();
			break;
			
		case 3:
			owner.popupDialog.dismiss();
			owner.addEmailRow();
			break;
		}
	}
}
