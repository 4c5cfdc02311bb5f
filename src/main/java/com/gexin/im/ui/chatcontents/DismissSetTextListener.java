/*
 * Closes the invite dialog and fills the chat input with one of two texts. `online` picks the
 * take-him-online string, and otherwise the general invite text is used.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

import com.gexin.im.R;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;

class DismissSetTextListener implements View.OnClickListener {

	final ChatContentsPage page;
	final boolean online;

	DismissSetTextListener(ChatContentsPage page, boolean online) {
		this.page = page;
		this.online = online;
	}

	@Override
	public void onClick(View v) {
		page.inviteDialog.dismiss();
		// The flag is fixed at construction, so each dialog button gets its own instance.
		String text = (online)?ResourceHolder.resources.getString(R.string.take_him_online_text):BasicDataManager.inviteText;
		page.inputEdit.setText(text);
	}
}
