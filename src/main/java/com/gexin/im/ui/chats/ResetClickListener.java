package com.gexin.im.ui.chats;

import android.view.View;

import com.gexin.im.ui.UiFlags;

class ResetClickListener implements View.OnClickListener {
	final ChatsFragment owner;
	
	ResetClickListener(ChatsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		// The global banner flag is cleared before page 104 opens.
		UiFlags.showAdBanner = false;
		this.owner.activity.openPage(2, 104);
	}
}
