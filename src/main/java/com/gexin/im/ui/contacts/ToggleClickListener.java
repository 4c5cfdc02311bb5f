/*
 * Click handler that forwards to toggleFilter on the contacts page it was built with.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final ContactsPage page;

    ToggleClickListener(ContactsPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        this.page.toggleFilter();
    }
}
