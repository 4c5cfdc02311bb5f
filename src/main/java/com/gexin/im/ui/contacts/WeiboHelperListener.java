/*
 * Handles the popup's mention button. It opens a chat with the account whose number is the
 * weibo_helper_no string and prefills a mention of the tapped contact, built from its name and
 * number. If no conversation exists yet, the mention is queued as pending text and that account is
 * tagged as the recipient on the new-message page. Otherwise the existing chat is opened and the
 * mention is written into its input.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

import com.gexin.im.R;
import com.gexin.im.ui.chats.AnimationFactory;
import com.gexin.im.ui.DialogHelper;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;

class WeiboHelperListener implements View.OnClickListener {
    final ContactPopupListener menu;

    WeiboHelperListener(ContactPopupListener menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v1) {
        menu.owner.owner.popupWindow.dismiss();
        Conversation conv = ContactDirectory.getInstance().getContactByPhone(
                ResourceHolder.resources.getString(R.string.weibo_helper_no));
        if (conv == null) {
            // The pending text is set before the page switch, while the existing-chat path below
            // writes its text only after switching.
            ContactsPage.activity.newMsgPage.setPendingText(DialogHelper.buildMentionPrefix(menu.owner.info.name,
                    menu.owner.info.phoneNum));
            ContactsPage.activity.switchPage(2, 27);
            ContactsPage.activity.newMsgPage.addContactTag(ResourceHolder.resources.getString(R.string.weibo_helper_no),
                    ResourceHolder.resources.getString(R.string.weibo_helper));
        } else {
            menu.owner.owner.owner.rootView.startAnimation(AnimationFactory.slideOutAnimation());
            menu.owner.owner.owner.rootView.startAnimation(AnimationFactory.fadeOutAnimation());
            ContactsPage.activity.chatContentsPage.getIndicatorView().startAnimation(AnimationFactory.slideInAnimation());
            ContactsPage.activity.chatContentsPage.getIndicatorView().startAnimation(AnimationFactory.fadeInAnimation());
            ContactsPage.activity.setConversation(conv);
            ContactsPage.activity.switchPage(2, 131);
            // The input is set after switchPage, once the chat page is the current one.
            ContactsPage.activity.chatContentsPage.inputEdit.setText(DialogHelper.buildMentionPrefix(
                    menu.owner.info.name, menu.owner.info.phoneNum));
        }
    }
}
