/*
 * Handles the paste row of the popup: it closes the menu, then copies the clipboard text into the
 * dial input if the page has a clipboard.
 */
package com.gexin.im.ui.calllog;

import android.view.View;

class CopyNumberClickListener implements View.OnClickListener {
    final PopupMenuLongClickListener longClickListener;

    CopyNumberClickListener(PopupMenuLongClickListener l) {
        this.longClickListener = l;
    }

    public void onClick(View v) {
        DialPage.menuDialog.dismiss();
        if (this.longClickListener.dialer.clipboard != null) {
            this.longClickListener.dialer.inputField.setText(this.longClickListener.dialer.clipboard.getText());
        }

    }
}
