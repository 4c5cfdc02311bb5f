/*
 * Starts messaging from a ChatSettingPanel. An existing Conversation is made current, announced by
 * broadcast and shown on the chat page; otherwise the new-message page opens with a recipient tag.
 */
package com.gexin.im.ui.setting.card;

import android.os.Bundle;
import android.view.View;

import im.gexin.talk.contact.Conversation;

class SendClickListener implements View.OnClickListener {

    final ChatSettingPanel parent;
    final Conversation contact;
    final String name;
    final String number;

    SendClickListener(ChatSettingPanel pn, Conversation contact,
            String str1, String str2) {
        super();
        this.parent = pn;
        this.contact = contact;
        this.name = str1;
        this.number = str2;
    }

    @Override
    public void onClick(View source) {
        if (contact != null) {
            // Setting the conversation before broadcasting and switching pages means the chat page
            // opens on it. The bundle holds command 9, the conversation id and the key.
            parent.activity.setConversation(contact);
            Bundle args = new Bundle();
            args.putInt("cmd", 9);
            args.putInt("cID", contact.getConversationId());
            args.putString("phone", contact.getKey());
            parent.activity.sendBundleBroadcast(args);
            parent.activity.switchPage(153, 131);
            parent.activity.chatContentsPage.show();
        } else {
            parent.activity.switchPage(153, 27);
            // Unlike ChatClickListener, the tag uses the name and number passed to the constructor
            // rather than the panel's friendId.
            parent.activity.newMsgPage.addContactTag(name, number);
            parent.activity.newMsgPage.show();
        }
    }
}
