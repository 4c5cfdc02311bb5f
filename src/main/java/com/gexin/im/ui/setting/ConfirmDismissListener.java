/*
 * Closes the SMS settings page's sound options dialog; nothing checked in that dialog is saved.
 */
package com.gexin.im.ui.setting;

import android.view.View;

final class ConfirmDismissListener implements android.view.View.OnClickListener {
    final SmsSettingsPage owner;
    ConfirmDismissListener(SmsSettingsPage owner) { this.owner = owner; }

    @Override public void onClick(View v) {
        owner.soundDialog.dismiss();
    }
}
