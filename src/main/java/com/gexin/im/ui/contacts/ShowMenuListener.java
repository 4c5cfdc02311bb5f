/*
 * Click handler that shows the activity's menu dialog, calling createMenu first whenever
 * menuDialog is still null.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

class ShowMenuListener implements View.OnClickListener {
    final ContactsPage page;

    ShowMenuListener(ContactsPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        if (ContactsPage.activity.menuDialog == null) {
            ContactsPage.activity.createMenu();
        }

        ContactsPage.activity.menuDialog.show();
    }
}
