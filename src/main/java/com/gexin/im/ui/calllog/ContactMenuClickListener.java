package com.gexin.im.ui.calllog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.im.ui.setting.card.NativeCardView;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.SortedContactSearcher;
import tina.core.contact.AvatarLoader;

/**
 * Handles clicks on the popup menu rows and picks the action from the clicked view's id. Every
 * branch dismisses the shared DialPage.popupDialog.
 */
class ContactMenuClickListener implements View.OnClickListener {
    final DialPage dialer;

    ContactMenuClickListener(DialPage dialPage) {
        this.dialer = dialPage;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case 1:
                // The dialog is closed even if the call below fails.
                DialPage.popupDialog.dismiss();
                try {
                    Intent intent = new Intent(
                            android.content.Intent.ACTION_CALL, Uri
                            .parse("tel:" + this.dialer.phoneNumber));
                    this.dialer.activity.startActivity(intent);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // A known contact opens its conversation. An unknown number goes to the
                // add-contact flow with the current display name.
                Conversation chatId = SortedContactSearcher.getInstance().getContactByPhone(this.dialer.phoneNumber);
                if (chatId != null) {
                    this.dialer.activity.setConversation(chatId);
                    Bundle bundle = new Bundle();
                    bundle.putInt("cmd", 9);
                    bundle.putInt("cID", chatId.getConversationId());
                    bundle.putString("phone", chatId.getKey());
                    this.dialer.activity.sendCommand(bundle);
                    this.dialer.activity.startAction(1, 131);
                } else {
                    this.dialer.activity.startAction(1, 27);
                    this.dialer.activity.contactManager.addContact(this.dialer.phoneNumber, this.dialer.displayName);
                }

                DialPage.popupDialog.dismiss();
                break;
            case 3:
                // The number is stored in copiedNumberView, from which the paste row later fills
                // the input.
                this.dialer.copiedNumberView.setText(this.dialer.phoneNumber);
                DialPage.popupDialog.dismiss();
                break;
            case 4:
                // Which card opens depends on whether an avatar exists. Each panel is created once
                // and then reused.
                if (AvatarLoader.getInstance().hasAvatar(this.dialer.accountId, this.dialer.phoneNumber)) {
                    if (this.dialer.activity.chatSettingPanel == null) {
                        this.dialer.activity.chatSettingPanel = new ChatSettingPanel(this.dialer.activity);
                        this.dialer.activity.chatSettingPanel.setHost(this.dialer.activity);
                    }

                    this.dialer.activity.chatSettingPanel.setPhoneNumber(this.dialer.phoneNumber);
                    this.dialer.activity.startAction(1, 153);
                } else {
                    if (this.dialer.activity.nativeCard == null) {
                        this.dialer.activity.nativeCard = new NativeCardView(this.dialer.activity);
                        this.dialer.activity.nativeCard.setHost(this.dialer.activity);
                    }

                    this.dialer.activity.nativeCard.setPhoneNumber(this.dialer.phoneNumber);
                    this.dialer.activity.startAction(1, 156);
                }

                DialPage.popupDialog.dismiss();
                break;
            case 5:
                // The popup is closed before callMenu.process runs.
                DialPage.popupDialog.dismiss();
                this.dialer.callMenu.process(this.dialer.accountId);
        }

    }
}
