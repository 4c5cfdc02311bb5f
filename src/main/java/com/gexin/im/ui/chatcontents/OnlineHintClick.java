package com.gexin.im.ui.chatcontents;

import android.view.View;

import com.gexin.im.R;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;

/**
 * Fills the input box with one of two prepared texts. Any text already typed is replaced.
 */
class OnlineHintClick implements View.OnClickListener {

	final ChatContentsPage page;

	OnlineHintClick(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		// The take-online text is used only when hasFlagBit(2) is true and isOnline() is false.
		// Otherwise the shared invite text is used.
		if (this.page.currentConversation.hasFlagBit(2)
				&& !this.page.currentConversation.isOnline()) {
			this.page.avatarMenuWindow.dismiss();
			String s = ResourceHolder.resources
					.getString(R.string.take_him_online_text);
			this.page.inputEdit.setText(s);
		} else {
			this.page.avatarMenuWindow.dismiss();
			this.page.inputEdit.setText(BasicDataManager.inviteText);
		}
	}
}
