/*
 * Click listener that clears AppConfig.adShown, then switches the fragment's activity to page 2
 * with argument 104.
 */
package com.gexin.im.ui.chats;

import android.view.View;

import com.gexin.im.ui.AppConfig;

class ResetClickListener implements View.OnClickListener {
	final ChatsFragment owner;
	
	ResetClickListener(ChatsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		AppConfig.adShown = false;
		this.owner.activity.switchPage(2, 104);
	}
}
