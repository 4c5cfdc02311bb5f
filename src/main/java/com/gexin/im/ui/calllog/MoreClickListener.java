/*
 * Bottom-bar settings button: shows the dial pad again and refreshes the settings page's login
 * state, then switches page.
 */
package com.gexin.im.ui.calllog;

import android.view.View;

class MoreClickListener implements View.OnClickListener {

    final DialPage dialer;

    MoreClickListener(DialPage dialPage) {
        dialer = dialPage;
    }

    @Override
    public final void onClick(View view) {
        dialer.showDialPad();
        dialer.activity.settingsPage.refreshLoginState();
        dialer.activity.switchPage(1, 104);
    }
}
