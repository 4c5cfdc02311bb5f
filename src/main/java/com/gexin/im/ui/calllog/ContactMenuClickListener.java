/*
 * Carries out the action picked from the call-log popup menu on the number in
 * DialPage.selectedNumber. The actions are calling it, opening a chat for it, copying it, showing
 * its contact card, or deleting the selected entry's calls. The listener keeps only a DialPage
 * reference and reads selectedNumber, selectedEntry, activity, context and clipboard from it at
 * click time, so those fields must be set before a row is tapped. Page changes go through the
 * activity's switchPage, and the two card pages are built on first use and reused after that.
 */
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
 * branch dismisses the shared DialPage.menuDialog.
 */
class ContactMenuClickListener implements View.OnClickListener {
    /**
     * Owning page; every value the click acts on is read from it at click time.
     */
    final DialPage dialer;

    ContactMenuClickListener(DialPage dialPage) {
        this.dialer = dialPage;
    }

    public void onClick(View v) {
        // Ids other than 1 to 5 match no case, so nothing runs and the menu stays open.
        switch (v.getId()) {
            case 1:
                DialPage.menuDialog.dismiss();
                try {
                    // ACTION_CALL places the call at once and needs the call permission; a refusal
                    // arrives here as SecurityException.
                    Intent intent = new Intent(
                            android.content.Intent.ACTION_CALL, Uri
                            .parse("tel:" + this.dialer.selectedNumber));
                    this.dialer.activity.startActivity(intent);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    // Without the call permission the number is handed to the dialer instead.
                    Intent dialIntent = new Intent(
                            android.content.Intent.ACTION_DIAL, Uri
                            .parse("tel:" + this.dialer.selectedNumber));
                    this.dialer.activity.startActivity(dialIntent);
                }
                break;
            case 2:
                // The lookup is by phone number; a null result takes the new-message branch below.
                Conversation chatId = SortedContactSearcher.getInstance().getContactByPhone(this.dialer.selectedNumber);
                if (chatId != null) {
                    this.dialer.activity.setConversation(chatId);
                    Bundle bundle = new Bundle();
                    // The bundle carries command 9 with the conversation id and its key, and it is
                    // broadcast after setConversation and before the page switch.
                    bundle.putInt("cmd", 9);
                    bundle.putInt("cID", chatId.getConversationId());
                    bundle.putString("phone", chatId.getKey());
                    this.dialer.activity.sendBundleBroadcast(bundle);
                    this.dialer.activity.switchPage(1, 131);
                } else {
                    // With no conversation, the new-message page opens and receives the number,
                    // together with lastPhone, as a recipient tag.
                    this.dialer.activity.switchPage(1, 27);
                    this.dialer.activity.newMsgPage.addContactTag(this.dialer.selectedNumber, this.dialer.lastPhone);
                }

                DialPage.menuDialog.dismiss();
                break;
            case 3:
                // The number is stored in the clipboard, from which the paste row later fills
                // the input.
                this.dialer.clipboard.setText(this.dialer.selectedNumber);
                DialPage.menuDialog.dismiss();
                break;
            case 4:
                // A number known to AvatarLoader gets the friend card; any other number gets the
                // plain phone card.
                if (AvatarLoader.getInstance().hasContact(this.dialer.context, this.dialer.selectedNumber)) {
                    // Each card page is created once and kept on the activity, so later taps reuse
                    // the same view and only set its number.
                    if (this.dialer.activity.friendCardPage == null) {
                        this.dialer.activity.friendCardPage = new ChatSettingPanel(this.dialer.activity);
                        this.dialer.activity.friendCardPage.createView(this.dialer.activity);
                    }

                    this.dialer.activity.friendCardPage.setFriendId(this.dialer.selectedNumber);
                    this.dialer.activity.switchPage(1, 153);
                } else {
                    if (this.dialer.activity.phoneCardPage == null) {
                        this.dialer.activity.phoneCardPage = new NativeCardView(this.dialer.activity);
                        this.dialer.activity.phoneCardPage.createView(this.dialer.activity);
                    }

                    this.dialer.activity.phoneCardPage.setPhoneNumber(this.dialer.selectedNumber);
                    this.dialer.activity.switchPage(1, 156);
                }

                DialPage.menuDialog.dismiss();
                break;
            case 5:
                // The popup is closed before the entry's calls are deleted.
                DialPage.menuDialog.dismiss();
                // Deletes the calls of selectedEntry, which is a separate field from
                // selectedNumber.
                this.dialer.selectedEntry.deleteCalls(this.dialer.context);
        }

    }
}
