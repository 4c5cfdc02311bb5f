/*
 * Closes the popup, then broadcasts a bundle holding the contact's raw number under "phone" with
 * cmd 38, the same bundle ContactActionListener sends for index 2.
 */
package com.gexin.im.ui.contacts;

import android.os.Bundle;
import android.view.View;

class ShowDetailListener implements View.OnClickListener {
    final String phone;
    final ContactPopupListener menu;

    ShowDetailListener(ContactPopupListener menu, String phone) {
        this.menu = menu;
        this.phone = phone;
    }

    @Override
    public void onClick(View v1) {
        menu.owner.owner.popupWindow.dismiss();
        Bundle msgBundle = new Bundle();
        msgBundle.putString("phone", phone);
        msgBundle.putInt("cmd", 38);
        ContactsPage.activity.sendBundleBroadcast(msgBundle);
    }
}
