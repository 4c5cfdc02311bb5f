/*
 * Closes the settings page's audioUngexinerDialog without reading its list or saving any setting.
 */
package com.gexin.im.ui.setting;

import android.view.View;

final class SoundDialogCancelListener implements android.view.View.OnClickListener {
    final SmsSettingsPage owner;
    SoundDialogCancelListener(SmsSettingsPage owner) { this.owner = owner; }

    @Override public void onClick(View v) {
        owner.audioUngexinerDialog.dismiss();
    }
}
