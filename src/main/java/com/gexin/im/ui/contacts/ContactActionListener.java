/*
 * Handles the three entries of a contact's item menu, chosen by index. Entry 0 opens a chat with
 * the contact's number. Entry 1 opens a chat with the account whose number is the weibo_helper_no
 * string and prefills a mention of this contact. Entry 2 broadcasts the number in a bundle with
 * cmd 38. When no conversation exists yet for the target number, both chat entries fall back to
 * the new-message page with a recipient tag. The owner chain reaches the list's root view for the
 * outgoing animations.
 */
package com.gexin.im.ui.contacts;

import android.os.Bundle;
import android.view.View;

import com.gexin.groupselect.MenuItemListener;
import com.gexin.im.R;
import com.gexin.im.ui.chats.AnimationFactory;
import com.gexin.im.ui.DialogHelper;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;

import tokeep.jni.SearchInfo;

class ContactActionListener implements MenuItemListener {
    final String phone;
    final SearchInfo info;
    final ContactItemHolder owner;

    ContactActionListener(ContactItemHolder owner, String phone, SearchInfo info) {
        this.owner = owner;
        this.phone = phone;
        this.info = info;
    }

    @Override
    public void onItemSelected(View source, int index) {
        // Indexes other than 0, 1 and 2 match no case and do nothing.
        switch (index) {
        case 0: {
            // A null result means no conversation exists for this number yet, so the compose path
            // is taken instead of opening a chat.
            Conversation c = ContactDirectory.getInstance().getContactByPhone(phone);
            if (c == null) {
                ContactsPage.activity.switchPage(48, 27);
                ContactsPage.activity.newMsgPage.addContactTag(phone, info.name);
            } else {
                // The list's root view animates out and the chat page's indicator view animates in
                // before the conversation is assigned and the page is switched.
                owner.owner.owner.rootView.startAnimation(AnimationFactory.slideOutAnimation());
                owner.owner.owner.rootView.startAnimation(AnimationFactory.fadeOutAnimation());
                ContactsPage.activity.chatContentsPage.getIndicatorView().startAnimation(AnimationFactory.slideInAnimation());
                ContactsPage.activity.chatContentsPage.getIndicatorView().startAnimation(AnimationFactory.fadeInAnimation());
                ContactsPage.activity.setConversation(c);
                ContactsPage.activity.switchPage(48, 131);
            }
        }
            break;
        case 1: {
            Conversation c = ContactDirectory.getInstance().getContactByPhone(
                    ResourceHolder.resources.getString(R.string.weibo_helper_no));
            if (c == null) {
                // The mention prefix built from this contact's name and number is queued as
                // pending text on the new-message page. The account from weibo_helper_no is then
                // tagged as the recipient. Unlike entry 0, this switch passes 2 as its first
                // argument.
                ContactsPage.activity.newMsgPage.setPendingText(DialogHelper.buildMentionPrefix(info.name, info.phoneNum));
                ContactsPage.activity.switchPage(2, 27);
                ContactsPage.activity.newMsgPage.addContactTag(
                        ResourceHolder.resources.getString(R.string.weibo_helper_no),
                        ResourceHolder.resources.getString(R.string.weibo_helper));
            } else {
                owner.owner.owner.rootView.startAnimation(AnimationFactory.slideOutAnimation());
                owner.owner.owner.rootView.startAnimation(AnimationFactory.fadeOutAnimation());
                ContactsPage.activity.chatContentsPage.getIndicatorView().startAnimation(AnimationFactory.slideInAnimation());
                ContactsPage.activity.chatContentsPage.getIndicatorView().startAnimation(AnimationFactory.fadeInAnimation());
                ContactsPage.activity.setConversation(c);
                ContactsPage.activity.switchPage(2, 131);
                // Here the mention is written straight into the chat input, after switchPage has
                // shown the chat page.
                ContactsPage.activity.chatContentsPage.inputEdit.setText(DialogHelper.buildMentionPrefix(info.name,
                        info.phoneNum));
            }
        }
            break;
        case 2: {
            // Entry 2 does no navigation itself. It hands the number to the receivers of the
            // activity's bundle broadcast, keyed by cmd 38.
            Bundle msgBundle = new Bundle();
            msgBundle.putString("phone", this.phone);
            msgBundle.putInt("cmd", 38);
            ContactsPage.activity.sendBundleBroadcast(msgBundle);
        }
            break;
        }
    }
}
