/*
 * Closes the avatar menu and puts the shared invite text into the chat input, replacing what was
 * typed.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

import im.gexin.talk.contact2.BasicDataManager;

class CancelDismissListener implements View.OnClickListener {

	final ChatContentsPage page;

	CancelDismissListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.avatarMenuWindow.dismiss();
		String text = BasicDataManager.inviteText;
		page.inputEdit.setText(text);
	}
}
