/*
 * Handles the buttons of the dial menu dialog by view id. Each action works on the number in the
 * input field and then dismisses the static DialPage.menuDialog.
 */
package com.gexin.im.ui.calllog;

import android.os.Bundle;
import android.view.View;

import com.gexin.im.ui.setting.card.NativeCardPage;

import im.gexin.talk.contact2.SortedContactSearcher;
import im.gexin.talk.contact.Conversation;

class DialActionClickListener implements View.OnClickListener {

    final DialPage dialer;

    DialActionClickListener(DialPage dialPage) {
        dialer = dialPage;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case 13:
            // Copies the raw input text. With no clipboard service nothing is copied, but the menu
            // still closes.
            if (dialer.clipboard != null) {
                dialer.clipboard.setText(dialer.inputField.getText());
            }
            DialPage.menuDialog.dismiss();
            break;

        case 14:
            // A known contact has its conversation selected, and cmd 9 is broadcast with its id
            // and key before the page switch. An unknown number opens another page and is added as
            // both values of a contact tag.
            String phone = dialer.inputField.getText().toString().trim();
            Conversation conversation = SortedContactSearcher.getInstance().getContactByPhone(phone);
            if (conversation != null) {
                dialer.activity.setConversation(conversation);
                Bundle bundle = new Bundle();
                bundle.putInt("cmd", 9);
                bundle.putInt("cID", conversation.getConversationId());
                bundle.putString("phone", conversation.getKey());
                dialer.activity.sendBundleBroadcast(bundle);
                dialer.activity.switchPage(1, 131);
            } else {
                dialer.activity.switchPage(1, 27);
                dialer.activity.newMsgPage.addContactTag(phone, phone);
            }
            DialPage.menuDialog.dismiss();
            break;

        case 15:
            // The card page is created, and its view built, only once. It is then kept on the
            // activity and reused by later clicks.
            if (dialer.activity.contactEditPage == null) {
                dialer.activity.contactEditPage = new NativeCardPage(dialer.activity);
                dialer.activity.contactEditPage.createView(dialer.activity);
            }
            String s = dialer.inputField.getText().toString().trim();
            dialer.activity.contactEditPage.setPhone(s);
            dialer.activity.switchPage(1, 157);
            DialPage.menuDialog.dismiss();
            break;

        // Other ids leave the menu open.
        default:
            break;
        }
    }
}
