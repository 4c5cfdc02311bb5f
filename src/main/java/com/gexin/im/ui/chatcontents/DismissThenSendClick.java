/*
 * Closes the avatar menu first, then opens the page's contact dialog, passing true.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

class DismissThenSendClick implements View.OnClickListener {

	final ChatContentsPage page;

	DismissThenSendClick(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		this.page.avatarMenuWindow.dismiss();
		this.page.showContactDialog(true);
	}
}
