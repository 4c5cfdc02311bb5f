/*
 * Click handler for the popup's call button. It closes the contact popup first. It then either
 * shows a toast saying the contact has no number, or switches pages and fills the dialing page's
 * input with the number.
 */
package com.gexin.im.ui.contacts;

import android.view.View;
import android.widget.Toast;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

class CallClickListener implements View.OnClickListener {
    final String phone;
    final ContactPopupListener menu;

    CallClickListener(ContactPopupListener menu, String phone) {
        this.menu = menu;
        this.phone = phone;
    }

    @Override
    public void onClick(View v1) {
        menu.owner.owner.popupWindow.dismiss();
        // Null and empty both count as a missing number; a number made only of spaces is not
        // caught here.
        if (phone == null || "".equals(phone)) {
            Toast.makeText(menu.owner.owner.context,
                    ResourceHolder.resources.getString(R.string.context_menu_no_phone), Toast.LENGTH_SHORT).show();
        } else {
            ContactsPage.activity.switchPage(48, 1);
            ContactsPage.activity.callPage.setInput(phone);
        }
    }
}
