/*
 * Click listener that asks the fragment's activity to switch to page 2 with argument 151.
 */
package com.gexin.im.ui.chats;

import android.view.View;

class GenericActionClickListener implements View.OnClickListener {
	final ChatsFragment owner;

	GenericActionClickListener(ChatsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.activity.switchPage(2, 151);
	}
}
