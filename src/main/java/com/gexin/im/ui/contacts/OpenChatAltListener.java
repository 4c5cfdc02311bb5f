/*
 * Click handler for the message button in the popup of a contact without user type 3. It closes
 * the popup, then opens the existing conversation for the raw key. When none exists, it switches
 * to the new-message page with that key and the contact's name as the recipient tag.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

import com.gexin.im.ui.chats.AnimationFactory;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactDirectory;

class OpenChatAltListener implements View.OnClickListener {
    final String phone;
    final ContactPopupListener menu;

    OpenChatAltListener(ContactPopupListener menu, String phone) {
        this.menu = menu;
        this.phone = phone;
    }

    @Override
    public void onClick(View v1) {
        menu.owner.owner.popupWindow.dismiss();
        Conversation conv = ContactDirectory.getInstance().getContactByPhone(phone);
        // No conversation yet for this number means starting a new message instead of opening a
        // chat.
        if (conv == null) {
            ContactsPage.activity.switchPage(48, 27);
            ContactsPage.activity.newMsgPage.addContactTag(phone, menu.owner.info.name);
        } else {
            menu.owner.owner.owner.rootView.startAnimation(AnimationFactory.slideOutAnimation());
            menu.owner.owner.owner.rootView.startAnimation(AnimationFactory.fadeOutAnimation());
            ContactsPage.activity.chatContentsPage.getIndicatorView().startAnimation(AnimationFactory.slideInAnimation());
            ContactsPage.activity.chatContentsPage.getIndicatorView().startAnimation(AnimationFactory.fadeInAnimation());
            ContactsPage.activity.setConversation(conv);
            ContactsPage.activity.switchPage(48, 131);
        }
    }
}
