/*
 * Opens the contact dialog, but only for a blocked conversation that has a non-null participant
 * list.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

class ShowListener implements View.OnClickListener {

	final ChatContentsPage page;

	ShowListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		if (page.currentConversation.isBlocked() && page.currentConversation.getParticipants() != null) {
			page.showContactDialog(false);
		}
	}
}
