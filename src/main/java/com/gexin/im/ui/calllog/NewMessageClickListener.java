/*
 * Handles the popup's New message button and closes the popup first. An existing conversation for
 * the number is made current, announced by a bundle broadcast with the cmd, cID and phone keys,
 * and then shown via switchPage. With no conversation, the activity switches page and the number
 * is added as a tag on newMsgPage, labelled with the contact's display name.
 */
package com.gexin.im.ui.calllog;

import android.os.Bundle;
import android.view.View;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.SortedContactSearcher;

class NewMessageClickListener implements View.OnClickListener {
    final ContactPopupListener parent;

    NewMessageClickListener(ContactPopupListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        parent.adapter.popupWindow.dismiss();
        Conversation conversation = SortedContactSearcher.getInstance().getContactByPhone(parent.phone);
        if (conversation != null) {
            parent.adapter.owner.activity.setConversation(conversation);
            Bundle data = new Bundle();
            data.putInt("cmd", 9);
            data.putInt("cID", conversation.getConversationId());
            data.putString("phone", conversation.getKey());
            parent.adapter.owner.activity.sendBundleBroadcast(data);
            parent.adapter.owner.activity.switchPage(1, 131);
        } else {
            parent.adapter.owner.activity.switchPage(1, 27);
            parent.adapter.owner.activity.newMsgPage.addContactTag(parent.phone, parent.name);
        }
    }
}
