/*
 * Closes the receipt dialog, collects the key strings of the checked receipt rows, and hands them
 * with the message's source and sub-type to the owner's sendCommandToPhones.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.ContactKey;

class BatchDeleteClickListener implements View.OnClickListener {
	final ChatItemView owner;
	final Contact message;

	BatchDeleteClickListener(ChatItemView owner, Contact contact) {
		this.owner = owner;
		message = contact;
	}

	public void onClick(View view) {
		owner.receiptDialog.dismiss();
		long selectedItems[] = owner.adapter.listView.getCheckItemIds();
		final String[] body = new String[selectedItems.length];
		int index = 0;
		for (final long item : selectedItems) {
			// A checked row's id doubles as its index in receiptList, whose entries must be
			// ContactKey objects.
			final ContactKey key = (ContactKey) owner.receiptList.get((int) item);
			body[index] = key.key;
			index++;
		}
		owner.sendCommandToPhones(message.getSource(), message.getSubType(), body);
	}
}
