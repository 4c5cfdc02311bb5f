/*
 * Responds to the card menu by either appending the user's own card text to the message or opening
 * a contact picker to choose a friend's card.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;

import com.gexin.groupselect.MenuItemListener;
import com.gexin.im.ui.chatcontents.ContactPickerDialog;
import com.gexin.im.ui.setting.card.MyCardPage;

class CardPickListener implements MenuItemListener {
    final AttachClickListener owner;

    CardPickListener(AttachClickListener owner) {
        this.owner = owner;
    }

    public void onItemSelected(View view, int position) {
        switch (position) {
            case 0 :
                // The card page is built once and cached on the activity, and createView runs
                // right after construction, before buildCardText is first called on it.
                if (owner.page.activity.myCardPage == null) {
                    owner.page.activity.myCardPage = new MyCardPage(
                                    owner.page.activity);
                    owner.page.activity.myCardPage
                                    .createView(owner.page.activity);
                }
                owner.page.appendText(owner.page.activity.myCardPage
                                .buildCardText());
                break;
            case 1 :
                // The picker is created lazily on the page and reused on later picks; it is shown
                // with the fixed argument 27.
                if (owner.page.contactPicker == null)
                    owner.page.contactPicker = new ContactPickerDialog(
                                    owner.page.activity);
                owner.page.contactPicker
                		.show(27);
                break;
        }
    }
}
