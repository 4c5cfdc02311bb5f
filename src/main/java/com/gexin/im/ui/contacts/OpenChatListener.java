/*
 * Follows the same flow as OpenChatAltListener but is bound to the first button of type-3
 * contacts. It receives the resolved number, so for the helper_no account it looks up the support
 * phone rather than the raw key.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

import com.gexin.im.ui.chats.AnimationFactory;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactDirectory;

class OpenChatListener implements View.OnClickListener {
    final String phone;
    final ContactPopupListener menu;

    OpenChatListener(ContactPopupListener menu, String phone) {
        this.menu = menu;
        this.phone = phone;
    }

    @Override
    public void onClick(View v1) {
        menu.owner.owner.popupWindow.dismiss();
        Conversation conv = ContactDirectory.getInstance().getContactByPhone(phone);
        if (conv == null) {
            ContactsPage.activity.switchPage(48, 27);
            ContactsPage.activity.newMsgPage.addContactTag(phone, menu.owner.info.name);
        } else {
            // The list animates out and the chat indicator animates in before the conversation is
            // assigned and the chat page is shown.
            menu.owner.owner.owner.rootView.startAnimation(AnimationFactory.slideOutAnimation());
            menu.owner.owner.owner.rootView.startAnimation(AnimationFactory.fadeOutAnimation());
            ContactsPage.activity.chatContentsPage.getIndicatorView().startAnimation(AnimationFactory.slideInAnimation());
            ContactsPage.activity.chatContentsPage.getIndicatorView().startAnimation(AnimationFactory.fadeInAnimation());
            ContactsPage.activity.setConversation(conv);
            ContactsPage.activity.switchPage(48, 131);
        }
    }
}
