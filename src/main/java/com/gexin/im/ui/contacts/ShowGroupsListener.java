/*
 * Click handler that opens the group-name dialog in create mode, passing false and no group.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

class ShowGroupsListener implements View.OnClickListener {
    final ContactsPage page;

    ShowGroupsListener(ContactsPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        ContactsPage.showGroupNameDialog(ContactsPage.activity, false, null);
    }
}
