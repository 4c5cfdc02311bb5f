/*
 * Closes the free-show dialog and overwrites the chat input with the invite text.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

import im.gexin.talk.contact2.BasicDataManager;

class ClearTextDismissListener implements View.OnClickListener {

	final ChatContentsPage page;

	ClearTextDismissListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.freeShowDialog.dismiss();
		page.inputEdit.setText(BasicDataManager.inviteText);
	}
}
