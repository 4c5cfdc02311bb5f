package com.gexin.im.ui.chats;

import android.view.View;

import com.gexin.im.R;
import com.gexin.im.ui.DialogHelper;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactSearcher2;
import im.gexin.talk.contact2.ResourceHolder;

class AddContactClickListener implements View.OnClickListener {

    final ChatListController owner;

    AddContactClickListener(ChatListController owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        owner.popupDialog.dismiss();

        Conversation conversation = ContactSearcher2.getInstance().getContactByPhone(ResourceHolder.resources.getString(R.string.weibo_helper_no));
        if (conversation == null) {
            owner.host.host.chatPanel.contacts.setDraft(DialogHelper.buildMentionPrefix(owner.selectedConversation.getDisplayName(),
                    owner.selectedConversation.getKey()));
            owner.host.host.chatPanel
                    .sendCommand(2, 27);
            owner.host.host.chatPanel.contacts.addContact(
                    ResourceHolder.resources.getString(R.string.weibo_helper_no),
                    ResourceHolder.resources.getString(R.string.weibo_helper));

        } else {
            owner.host.host.indicatorView.startAnimation(AnimationFactory
                    .fadeIn());
            owner.host.host.indicatorView.startAnimation(AnimationFactory
                    .fadeOut());
            owner.host.host.chatPanel.header.headerView
                    .startAnimation(AnimationFactory.slideIn());
            owner.host.host.chatPanel.header.headerView
                    .startAnimation(AnimationFactory.slideOut());
            owner.host.host.chatPanel.openConversation(conversation);
            owner.host.host.chatPanel
                    .sendCommand(2, 131);
            owner.host.host.chatPanel.header.headerText.setText(DialogHelper.buildMentionPrefix(
                    owner.selectedConversation.getDisplayName(),
                    owner.selectedConversation.getKey()));
        }
    }
}
