/*
 * Runs the action rows of the dial list by position, taking the trimmed input field text as the
 * number. Row 0 places a call, row 1 opens messaging for the number and row 2 opens the card page
 * with it. Rows 1 and 2 repeat the id-based cases of DialActionClickListener, but there is no menu
 * dialog to dismiss here.
 */
package com.gexin.im.ui.calllog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.gexin.im.ui.setting.card.NativeCardPage;

import im.gexin.talk.contact2.SortedContactSearcher;
import im.gexin.talk.contact.Conversation;

class DialItemClickListener implements AdapterView.OnItemClickListener {

    final DialPage dialer;

    DialItemClickListener(DialPage dialPage) {
        dialer = dialPage;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        switch (i) {
        // Positions other than 0, 1 and 2 do nothing.
        default:
            break;

        case 0:
            try {
                // ACTION_CALL needs the CALL_PHONE permission. Without it a SecurityException is
                // thrown, and the number goes to the dialer instead.
                Intent intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", dialer.inputField.getText().toString().trim(), null));
                dialer.activity.startActivity(intent);
            } catch (SecurityException securityexception) {
                securityexception.printStackTrace();
                dialer.activity.startActivity(new Intent("android.intent.action.DIAL", Uri.fromParts("tel", dialer.inputField.getText().toString().trim(), null)));
            }
            break;

        case 1:
            String phone = dialer.inputField.getText().toString().trim();
            // getContactByPhone decides the path. A match selects its conversation and broadcasts
            // cmd 9 with its id and key. A null result switches page and tags the raw number on
            // activity.newMsgPage.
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
            break;

        case 2:
            // The card page is built on first use and reused afterwards. The null check on the
            // text passes an empty phone instead of calling toString on null.
            if (dialer.activity.contactEditPage == null) {
                dialer.activity.contactEditPage = new NativeCardPage(dialer.activity);
                dialer.activity.contactEditPage.createView(dialer.activity);
            }
            dialer.activity.contactEditPage.setPhone(dialer.inputField.getText() == null ? "" : dialer.inputField.getText().toString().trim());
            dialer.activity.switchPage(1, 157);
            break;
        }
    }
}
