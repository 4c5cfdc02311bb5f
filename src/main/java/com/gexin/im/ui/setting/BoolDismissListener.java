/*
 * Closes the SMS settings page's audioOfflineDialog without reading its list or changing any
 * setting.
 */
package com.gexin.im.ui.setting;

import android.view.View;

final class BoolDismissListener implements android.view.View.OnClickListener {
    final SmsSettingsPage owner;
    BoolDismissListener(SmsSettingsPage owner) { this.owner = owner; }

    @Override
    public void onClick(View v) {
        owner.audioOfflineDialog.dismiss();
    }
}
