/*
 * Rebroadcasts a message's Bundle through the activity after looking up the entry for its msgID.
 */
package com.gexin.im.ui.chatcontents;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact2.ContactSearch;

class MessageDispatchHandler extends Handler {

	final ChatContentsPage page;

	MessageDispatchHandler(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle b = msg.getData();
		int i = b.getInt("msgID");
		Contact contact = ContactSearch.getInstance().getMessage(i);
		// An unknown id is always rebroadcast. A known entry is rebroadcast only while archived is
		// true, and the flag is cleared, so it goes out once until archived is set again.
		if (null != contact) {
			if (contact.archived) {
				contact.archived = false;
				page.activity.sendBundleBroadcast(b);
			}
		} else {
			page.activity.sendBundleBroadcast(b);
		}
	}

}
