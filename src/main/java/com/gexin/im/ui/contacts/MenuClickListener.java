/*
 * Click handler that calls syncWeiboFriends on the contacts page it was built with.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
    final ContactsPage page;

    MenuClickListener(ContactsPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        this.page.syncWeiboFriends();
    }
}
