/*
 * Calls FriendCardEditor.showPopup on any click; the listener holds no other state.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class SubmitClickListener
	implements View.OnClickListener
{
	
	final FriendCardEditor owner;
	
	SubmitClickListener(FriendCardEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.showPopup();
	}
}
