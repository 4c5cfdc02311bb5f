/*
 * Passes the text captured at construction to the page's showImagePreview when the view is tapped.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

class ChatLinkClickListener implements View.OnClickListener {

	final ChatContentsPage page;
	final String text;

	ChatLinkClickListener(ChatContentsPage page, String text) {
		this.page = page;
		this.text = text;
	}

	@Override
	public void onClick(View v) {
		page.showImagePreview(text);
	}
}
