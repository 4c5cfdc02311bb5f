/*
 * Opens a chat for a ChatSettingPanel's contact. An existing Conversation is reopened and
 * announced by broadcast; otherwise the new-message page opens with the friend as recipient.
 */
package com.gexin.im.ui.setting.card;

import android.os.Bundle;
import android.view.View;

import im.gexin.talk.contact.Conversation;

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
            // The conversation is set before the broadcast and the page switch, so the chat page
            // opens on this contact. The bundle carries command 9, the conversation id and the
            // conversation key.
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
            // With no conversation, the tag uses the panel's friendId as its label and the stored
            // phone as its number.
            parent.activity.newMsgPage.addContactTag(parent.friendId, phone);
            parent.activity.newMsgPage.show();
        }
    }
}
