/*
 * Closes the page's delete dialog and changes nothing else.
 */
package com.gexin.im.ui.calllog;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final DialPage dialer;

    DismissClickListener(DialPage dialPage) {
        this.dialer = dialPage;
    }

    public void onClick(View v) {
        this.dialer.deleteDialog.dismiss();
    }
}
