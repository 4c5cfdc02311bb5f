/*
 * Follows the same flow as ContactClickListener, but its new-message fallback tags the recipient
 * with this listener's own name and phone instead of the card's userId.
 */
package com.gexin.im.ui.setting.card;

import android.os.Bundle;
import android.view.View;

import im.gexin.talk.contact.Conversation;

class ContactOrPhoneClickListener implements View.OnClickListener {
	final ContactCard owner;
	final Conversation contact;
	final String name;
	final String phone;

	ContactOrPhoneClickListener(ContactCard owner, Conversation contact,
			String name, String phone) {
		this.owner = owner;
		this.contact = contact;
		this.name = name;
		this.phone = phone;
	}

	@Override
	public void onClick(View view) {
		// Only a null conversation takes the new-message branch; otherwise the chat page is shown
		// after setConversation and the command-9 broadcast.
		if (contact != null) {
			owner.activity.setConversation(contact);

			Bundle t = new Bundle();
			t.putInt("cmd", 9);
			t.putInt("cID", contact.getConversationId());
			t.putString("phone", contact.getKey());
			owner.activity.sendBundleBroadcast(t);

			owner.activity.switchPage(153, 131);
			owner.activity.chatContentsPage.show();
		} else {
			owner.activity.switchPage(153, 27);
			owner.activity.newMsgPage.addContactTag(name, phone);
			owner.activity.newMsgPage.show();
		}
	}
}
