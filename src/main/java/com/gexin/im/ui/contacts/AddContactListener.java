/*
 * Click handler that asks the shared ContactsPage activity to switch pages with the fixed codes 48
 * and 2.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

class AddContactListener implements View.OnClickListener {
    final ContactsPage page;
    AddContactListener(ContactsPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        ContactsPage.activity.switchPage(48, 2);
    }
}
