package com.gexin.im.ui.chatcontents;

import android.view.View;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

/**
 * Opens the dial page for the conversation's number.
 */
class CallHelperClick implements View.OnClickListener {

	final ChatContentsPage page;

	CallHelperClick(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		this.page.avatarMenuWindow.dismiss();
		String s;
		// the helper account is reached through the support number
		if (ResourceHolder.resources.getString(R.string.helper_no).equals(this.page.currentConversation.getKey())) {
			s = ResourceHolder.resources.getString(R.string.support_tel);
		} else {
			s = this.page.currentConversation.getKey();
		}
		// callPage is used after switchPage, so it must exist by the time the page has been
		// switched.
		this.page.activity.switchPage(131, 1);
		this.page.activity.callPage.setInput(s);
	}
}
