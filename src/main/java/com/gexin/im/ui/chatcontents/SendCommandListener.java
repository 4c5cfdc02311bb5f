/*
 * Handles an invite dialog button. It closes the dialog, fills the input with the online or invite
 * text, and broadcasts a command bundle with code 36 and the captured conversation's id.
 */
package com.gexin.im.ui.chatcontents;

import android.os.Bundle;
import android.view.View;

import com.gexin.im.R;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;

class SendCommandListener implements View.OnClickListener {

	final ChatContentsPage page;
	final boolean online;
	/**
	 * The conversation is captured at construction, so the broadcast uses the one current when the
	 * dialog was built.
	 */
	final Conversation item;

	SendCommandListener(ChatContentsPage page, boolean online, Conversation conversation) {
		this.page = page;
		this.online = online;
		this.item = conversation;
	}

	@Override
	public void onClick(View v) {
		page.inviteDialog.dismiss();
		String t = (online)?ResourceHolder.resources.getString(R.string.take_him_online_text):BasicDataManager.inviteText;
		page.inputEdit.setText(t);
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", 36);
		bundle.putInt("cID", item.getConversationId());
		page.activity.sendBundleBroadcast(bundle);
	}
}
