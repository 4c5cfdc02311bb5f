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
		ChatContentsPage page = this.page;
		// A null number passes the empty check, since "".equals(null) is false.
		if (!"".equals(page.currentConversation.getKey()) && !page.currentConversation.hasFlagBit(4) && !page.currentConversation.hasFlagBit(3))
			page.refreshAvatarMenu(v);
	}
}
