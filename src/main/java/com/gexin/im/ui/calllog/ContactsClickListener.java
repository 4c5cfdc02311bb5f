/*
 * Bottom-bar contacts button: shows the dial pad again first, then has the main activity switch
 * page.
 */
package com.gexin.im.ui.calllog;

import android.view.View;

class ContactsClickListener implements View.OnClickListener {

    final DialPage dialer;

    ContactsClickListener(DialPage dialPage) {
        dialer = dialPage;
    }

    @Override
    public final void onClick(View view) {
        dialer.showDialPad();
        dialer.activity.switchPage(1, 48);
    }
}
