/*
 * Shared click handler for the rows of the SMS settings page. Four rows ask the page to build the
 * dialog for their own view id and show it; the SMS row instead flips the always-allow-send flag
 * and updates its switch image.
 */
package com.gexin.im.ui.setting;

import android.view.View;

import com.gexin.im.R;

import im.gexin.talk.contact2.BasicDataManager;

final class SettingsItemClickListener implements android.view.View.OnClickListener {
    final SmsSettingsPage owner;
    SettingsItemClickListener(SmsSettingsPage owner) { this.owner = owner; }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sms_intercept_layout:
                owner.createDialog(R.id.sms_intercept_layout).show();
                break;
            case R.id.audio_offline_layout:
                owner.createDialog(R.id.audio_offline_layout).show();
                break;
            case R.id.audio_ungexiner_layout:
                owner.createDialog(R.id.audio_ungexiner_layout).show();
                break;
            case R.id.sound_layout:
                owner.createDialog(R.id.sound_layout).show();
                break;
            case R.id.sms_layout:
                // The new value is the negation of the static flag as read before this call.
                BasicDataManager.getInstance().setAlwaysAllowSendSms(!BasicDataManager.alwaysAllowSendSms);
                // The flag is read again after setAlwaysAllowSendSms, and autostart_y is shown
                // when it is now false, autostart_n when it is true.
                owner.settingsImage.setImageResource(
                        !BasicDataManager.alwaysAllowSendSms ?
                                R.drawable.autostart_y :
                                R.drawable.autostart_n
                );
                break;
        }
    }
}
