/*
 * Click handler for a card entry: with a conversation it opens that chat, and otherwise it starts
 * a new message addressed to the card's user.
 */
package com.gexin.im.ui.setting.card;

import android.os.Bundle;
import android.view.View;

import im.gexin.talk.contact.Conversation;

class ContactClickListener implements View.OnClickListener {
	final ContactCard owner;
	final Conversation contact;
	final String number;

	ContactClickListener(ContactCard owner, Conversation contact, String number) {
		this.owner = owner;
		this.contact = contact;
		this.number = number;
	}

	@Override
	public void onClick(View view) {
		if (contact != null) {
			owner.activity.setConversation(contact);

			// The broadcast names the conversation by its id and its key.
			Bundle t = new Bundle();
			t.putInt("cmd", 9);
			t.putInt("cID", contact.getConversationId());
			t.putString("phone", contact.getKey());
			owner.activity.sendBundleBroadcast(t);

			owner.activity.switchPage(153, 131);
			owner.activity.chatContentsPage.show();
		} else {
			owner.activity.switchPage(153, 27);
			// The tag pairs the card's userId with this listener's number.
			owner.activity.newMsgPage.addContactTag(owner.userId, number);
			owner.activity.newMsgPage.show();
		}
	}
}
