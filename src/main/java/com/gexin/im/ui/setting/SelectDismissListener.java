/*
 * Closes the SMS intercept dialog of the settings page without reading its list or saving any
 * setting.
 */
package com.gexin.im.ui.setting;

import android.view.View;

final class SelectDismissListener implements android.view.View.OnClickListener {
    final SmsSettingsPage owner;
    SelectDismissListener(SmsSettingsPage owner) { this.owner = owner; }

    @Override
    public void onClick(View v) {
        owner.smsInterceptDialog.dismiss();
    }
}
