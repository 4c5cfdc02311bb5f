package com.gexin.im.ui.chatcontents;

import android.view.View;

/**
 * Opens the contact dialog with false only when getParticipants() is non-null. The menu closes
 * either way.
 */
class ReplyActionClick implements View.OnClickListener {

	final ChatContentsPage page;

	ReplyActionClick(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		this.page.avatarMenuWindow.dismiss();
		if (null != this.page.currentConversation.getParticipants())
			this.page.showContactDialog(false);
	}
}
