package com.gexin.im.ui.setting.card;

import android.os.Bundle;
import android.view.View;

import im.gexin.talk.contact.Conversation;

/**
 * Opens the existing conversation, or the add-contact panel prefilled with the panel's number and
 * phone when none exists.
 */
class ChatClickListener implements View.OnClickListener {

    final ChatSettingPanel parent;
    final Conversation contact;
    final String phone;

    ChatClickListener(ChatSettingPanel pn, Conversation contact,
            String phone) {
        super();
        this.parent = pn;
        this.contact = contact;
        this.phone = phone;
    }

    @Override
    public void onClick(View source) {
        if (contact != null) {
            parent.activity.setConversation(contact);
            // The bundle with the conversation id and key goes out before the chat panel opens.
            Bundle args = new Bundle();
            args.putInt("cmd", 9);
            args.putInt("cID", contact.getConversationId());
            args.putString("phone", contact.getKey());
            parent.activity.sendBundle(args);
            parent.activity.sendEvent(153, 131);
            parent.activity.chatPanel.open();
        } else {
            parent.activity.sendEvent(153, 27);
            parent.activity.addContactPanel.fill(parent.number, phone);
            parent.activity.addContactPanel.open();
        }
    }
}
