/*
 * Handles the SMS row. It opens a conversation for the span's phone number, or a new-message page
 * when no contact matches.
 */
package com.gexin.im.ui.chatcontents;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.SortedContactSearcher;

class SmsClickListener implements View.OnClickListener {
	final LinkSpan span;
	final Dialog dialog;
	
	SmsClickListener(LinkSpan span, Dialog dialog) {
		this.span = span;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();

		Conversation conv = SortedContactSearcher.getInstance().
				getContactByPhone(span.url);
		// When a contact matches, its conversation is set on the activity and broadcast before the
		// page switch.
		if (conv != null) {
			span.owner.page.activity.setConversation(conv);

			Bundle data = new Bundle();
			data.putInt("cmd", 9);
			data.putInt("cID", conv.getConversationId());
			data.putString("phone", conv.getKey());
			span.owner.page.activity.sendBundleBroadcast(data);
			
			span.owner.page.activity.switchPage(131, 131);
		} else {
			span.owner.page.activity.switchPage(131, 27);
			span.owner.page.activity.newMsgPage.addContactTag(span.url, span.url);
		}
	}
}
