/*
 * Click handler that only calls scrollToTop on the contacts page it was built with.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

class ReloadListener implements View.OnClickListener {
    final ContactsPage page;

    ReloadListener(ContactsPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        this.page.scrollToTop();
    }
}
