/*
 * Delete button of the multi-select menu: builds a fresh confirm dialog through
 * DialPage.showDeleteDialog, then shows it unless it is already showing.
 */
package com.gexin.im.ui.calllog;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

    final DialPage dialer;

    DeleteClickListener(DialPage dialPage) {
        dialer = dialPage;
    }

    @Override
    public void onClick(View view) {
        dialer.showDeleteDialog();
        if (!dialer.deleteDialog.isShowing()) {
            dialer.deleteDialog.show();
        }
    }
}
