/*
 * Handles a tap on the contact row of a chat's long-press menu. The row uses this listener when it
 * invites the user to mention the selected conversation to the helper number. It closes the
 * owner's popup and looks up the conversation for that number. If none exists, it opens a
 * new-message page addressed to the helper; otherwise it opens that conversation in the chat page.
 * Both paths fill the text with a mention prefix built from the owner's selectedConversation.
 */
package com.gexin.im.ui.chats;

import android.view.View;

import com.gexin.im.R;
import com.gexin.im.ui.DialogHelper;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;

/**
 * ChatListController.onItemLongClick creates one of these per menu. That method sets
 * owner.popupDialog and owner.selectedConversation before attaching the listener, so both are
 * available when onClick runs.
 */
class AddContactClickListener implements View.OnClickListener {

    final ChatListController owner;

    AddContactClickListener(ChatListController owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        owner.popupDialog.dismiss();

        Conversation conversation = ContactDirectory.getInstance().getContactByPhone(ResourceHolder.resources.getString(R.string.weibo_helper_no));
        if (conversation == null) {
            owner.host.host.activity.newMsgPage.setPendingText(DialogHelper.buildMentionPrefix(owner.selectedConversation.getDisplayName(),
                    owner.selectedConversation.getKey()));
            owner.host.host.activity
                    .switchPage(2, 27);
            owner.host.host.activity.newMsgPage.addContactTag(
                    ResourceHolder.resources.getString(R.string.weibo_helper_no),
                    ResourceHolder.resources.getString(R.string.weibo_helper));

        } else {
            owner.host.host.rootView.startAnimation(AnimationFactory
                    .fadeIn());
            owner.host.host.rootView.startAnimation(AnimationFactory
                    .fadeOut());
            owner.host.host.activity.chatContentsPage.rootLayout
                    .startAnimation(AnimationFactory.slideIn());
            owner.host.host.activity.setConversation(conversation);
            owner.host.host.activity
                    .switchPage(2, 131);
            owner.host.host.activity.chatContentsPage.inputEdit.setText(DialogHelper.buildMentionPrefix(
                    owner.selectedConversation.getDisplayName(),
                    owner.selectedConversation.getKey()));
        }
    }
}
