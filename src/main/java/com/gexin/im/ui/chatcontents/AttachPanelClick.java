package com.gexin.im.ui.chatcontents;

import android.view.View;

/**
 * Refreshes the avatar menu only for a non-empty number when both hasFlagBit(4) and hasFlagBit(3) are
 * false.
 */
class AttachPanelClick implements View.OnClickListener {

	final ChatContentsPage page;

	AttachPanelClick(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		// A null number passes the empty check, since "".equals(null) is false.
		if (!"".equals(this.page.currentConversation.getKey()) && !this.page.currentConversation.hasFlagBit(4) && !this.page.currentConversation.hasFlagBit(3))
			this.page.refreshAvatarMenu(v);
	}
}
