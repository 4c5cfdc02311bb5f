/*
 * Click listener that switches the fragment's activity to page 2 with argument 27.
 */
package com.gexin.im.ui.chats;

import android.view.View;

class ReportClickListener implements View.OnClickListener {
	final ChatsFragment owner;

	ReportClickListener(ChatsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.activity.switchPage(2, 27);
	}
}
