/*
 * Handles taps on child rows of the contacts expandable list, reading the row object from the
 * static groupAdapter. Only SearchInfo rows with a non-empty phone number do anything. The helper
 * number, the helper_no string, opens the chat of its stored conversation with slide animations,
 * or a new-message page tagged with the number and name when no conversation exists. Any other
 * number opens the friend card page, which is built once and kept on the activity.
 */
package com.gexin.im.ui.contacts;

import android.view.View;
import android.widget.ExpandableListView;

import com.gexin.im.R;
import com.gexin.im.ui.chats.AnimationFactory;
import com.gexin.im.ui.setting.card.ChatSettingPanel;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;
import tokeep.jni.SearchInfo;

class ChildClickListener implements ExpandableListView.OnChildClickListener {
    final ContactsPage page;

    ChildClickListener(ContactsPage page) {
        this.page = page;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        Object child = ContactsPage.groupAdapter.getChild(groupPosition, childPosition);
        if (child instanceof SearchInfo) {
            SearchInfo info = (SearchInfo)child;
            String phoneNum = info.phoneNum;
            // Null and empty numbers are ignored; this check does not trim, so a number of spaces
            // passes it.
            if (phoneNum != null && !"".equals(phoneNum)) {
                if (ResourceHolder.resources.getString(R.string.helper_no).equals(info.phoneNum)) {
                    Conversation conversation = ContactDirectory.getInstance().getContactByPhone(phoneNum);
                    // No stored contact for the helper number: switch with code 27, the same code
                    // GroupMenuItemListener uses before tagging a group, then add the number as a
                    // recipient tag.
                    if (conversation == null) {
                        ContactsPage.activity.switchPage(48, 27);
                        ContactsPage.activity.newMsgPage.addContactTag(phoneNum, info.name);
                    } else {
                        this.page.rootView.startAnimation(AnimationFactory.outAnimation());
                        this.page.rootView.startAnimation(AnimationFactory.outFollowAnimation());
                        ContactsPage.activity.chatContentsPage.getIndicatorView().startAnimation(AnimationFactory.inAnimation());
                        ContactsPage.activity.chatContentsPage.getIndicatorView().startAnimation(AnimationFactory.inFollowAnimation());
                        ContactsPage.activity.setConversation(conversation);
                        ContactsPage.activity.switchPage(48, 131);
                    }
                } else {
                    // The card page is created and its view built on the first tap only; later
                    // taps reuse it and just set the new friend id before switching with code 153.
                    if (ContactsPage.activity.friendCardPage == null) {
                        ContactsPage.activity.friendCardPage = new ChatSettingPanel(ContactsPage.activity);
                        ContactsPage.activity.friendCardPage.createView(ContactsPage.activity);
                    }

                    ContactsPage.activity.friendCardPage.setFriendId(phoneNum);
                    ContactsPage.activity.switchPage(48, 153);
                }
            }
        }

        // Returning false reports the click as not consumed, whichever branch ran.
        return false;
    }
}
