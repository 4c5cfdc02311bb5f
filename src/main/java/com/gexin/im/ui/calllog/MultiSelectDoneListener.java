package com.gexin.im.ui.calllog;

import android.view.View;

import java.util.Iterator;

import tina.core.contact.CallLogEntry;

/**
 * Confirms multi-select: deletes every selected call-log entry, then leaves multi-select mode.
 */
class MultiSelectDoneListener implements View.OnClickListener {
    final DialPage dialer;

    MultiSelectDoneListener(DialPage dialPage) {
        this.dialer = dialPage;
    }

    public void onClick(View v) {
        this.dialer.multiSelectPopup.dismiss();
        // The dialog is created once and reused.
        if (this.dialer.activity.multiSelectDialog == null) {
            this.dialer.activity.createMultiSelectDialog();
        }

        this.dialer.activity.multiSelectDialog.show();
        Iterator iterator = this.dialer.searchAdapter.selectedItems.iterator();

        // Deletion runs on the UI thread, between the dialog's show and dismiss.
        while (iterator.hasNext()) {
            CallLogEntry item = (CallLogEntry) iterator.next();
            item.delete(this.dialer.accountId);
        }

        this.dialer.multiSelect = false;
        this.dialer.multiSelectBar.setVisibility(View.GONE);
        this.dialer.normalBar.setVisibility(View.VISIBLE);
        this.dialer.searchAdapter.notifyDataSetChanged();
        this.dialer.activity.multiSelectDialog.dismiss();
    }
}
