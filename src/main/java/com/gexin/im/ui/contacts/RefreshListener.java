package com.gexin.im.ui.contacts;

import android.view.View;

/**
 * Starts the Weibo sign-in through the activity. The page field is not used.
 */
class RefreshListener implements View.OnClickListener {
    final ContactsPage page;

    RefreshListener(ContactsPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        ContactsPage.activity.initWeibo();
    }
}
