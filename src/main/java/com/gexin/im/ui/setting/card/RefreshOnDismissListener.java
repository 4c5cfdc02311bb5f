/*
 * Switches to the page id returned by popPageId whenever the dialog it is attached to is
 * dismissed, whatever caused the dismissal.
 */
package com.gexin.im.ui.setting.card;

import android.content.DialogInterface;

class RefreshOnDismissListener implements DialogInterface.OnDismissListener {

    final MyCardEditor parent;

    RefreshOnDismissListener(MyCardEditor parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onDismiss(DialogInterface source) {
        parent.activity.switchPage(0,
                parent.activity.popPageId());
    }
}
