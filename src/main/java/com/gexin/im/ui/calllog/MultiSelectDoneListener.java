/*
 * Confirms a multi-select delete. It closes the confirmation dialog, shows the activity's
 * processing dialog and deletes the calls of each selected entry on the calling thread. It then
 * leaves multi-select mode and brings the bottom bar back.
 */
package com.gexin.im.ui.calllog;

import android.view.View;

import java.util.Iterator;

import tina.core.contact.CallLogEntry;

class MultiSelectDoneListener implements View.OnClickListener {
    final DialPage dialer;

    MultiSelectDoneListener(DialPage dialPage) {
        this.dialer = dialPage;
    }

    public void onClick(View v) {
        this.dialer.deleteDialog.dismiss();
        if (this.dialer.activity.processingDialog == null) {
            // The processing dialog is created once on the activity and reused on later deletes.
            this.dialer.activity.createProcessingDialog();
        }

        this.dialer.activity.processingDialog.show();
        Iterator iterator = this.dialer.callLogAdapter.selectedItems.iterator();

        while (iterator.hasNext()) {
            CallLogEntry item = (CallLogEntry) iterator.next();
            item.deleteCalls(this.dialer.context);
        }

        this.dialer.multiSelectMode = false;
        this.dialer.deleteMenuLayout.setVisibility(View.GONE);
        this.dialer.bottomLayout.setVisibility(View.VISIBLE);
        this.dialer.callLogAdapter.notifyDataSetChanged();
        this.dialer.activity.processingDialog.dismiss();
    }
}
