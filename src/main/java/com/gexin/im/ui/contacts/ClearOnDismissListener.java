/*
 * Empties the host's tempGroups and tempItems whenever the dialog it is attached to closes, so a
 * later dialog starts with nothing selected.
 */
package com.gexin.im.ui.contacts;

import android.content.DialogInterface;

class ClearOnDismissListener implements DialogInterface.OnDismissListener {
    final ContactGroupAdapter host;

    ClearOnDismissListener(ContactGroupAdapter adapter) {
        host = adapter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        host.tempGroups.clear();
        host.tempItems.clear();
    }
}
