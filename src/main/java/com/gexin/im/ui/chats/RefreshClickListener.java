/*
 * Click listener that asks the fragment's activity to run initWeibo again.
 */
package com.gexin.im.ui.chats;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final ChatsFragment owner;

	RefreshClickListener(ChatsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.activity.initWeibo();
	}
}
