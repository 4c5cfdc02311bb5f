/*
 * Click listener that asks the fragment's activity to switch to page 2 with argument 1.
 */
package com.gexin.im.ui.chats;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
	final ChatsFragment owner;

	ActionClickListener(ChatsFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		this.owner.activity.switchPage(2, 1);
	}
}
