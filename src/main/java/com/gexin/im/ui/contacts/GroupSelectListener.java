/*
 * Opens the contact card panel for the raw key from the popup's info button, creating the shared
 * panel on first use.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

import com.gexin.im.ui.setting.card.ChatSettingPanel;

class GroupSelectListener implements View.OnClickListener {
    final String phone;
    final ContactPopupListener menu;

    GroupSelectListener(ContactPopupListener menu, String phone) {
        this.menu = menu;
        this.phone = phone;
    }

    @Override
    public void onClick(View v1) {
        menu.owner.owner.popupWindow.dismiss();
        if (ContactsPage.activity.friendCardPage == null && ContactsPage.activity.friendCardPage == null) {
            ContactsPage.activity.friendCardPage = new ChatSettingPanel(ContactsPage.activity);
            ContactsPage.activity.friendCardPage.createView(ContactsPage.activity);
        }
        // The panel is shared through the activity, so setFriendId points it at this contact
        // before the page switch.
        ContactsPage.activity.friendCardPage.setFriendId(phone);
        ContactsPage.activity.switchPage(48, 153);
    }
}
