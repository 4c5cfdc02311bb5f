/*
 * Click listener that hides the fragment's ad layout and clears AppConfig.adShown, so the shared
 * flag matches the hidden view.
 */
package com.gexin.im.ui.chats;

import android.view.View;

import com.gexin.im.ui.AppConfig;

class HideViewClickListener implements View.OnClickListener {
	final ChatsFragment owner;
	
	HideViewClickListener(ChatsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		this.owner.adLayout.setVisibility(View.GONE);
		AppConfig.adShown = false;
	}
}
