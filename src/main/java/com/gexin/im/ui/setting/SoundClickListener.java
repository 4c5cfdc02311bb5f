/*
 * Switches the main activity from page 159 to page 104 on any tap of its view.
 */
package com.gexin.im.ui.setting;

import android.view.View;

final class SoundClickListener implements android.view.View.OnClickListener {
    final SmsSettingsPage owner;
    SoundClickListener(SmsSettingsPage owner) { this.owner = owner; }

    @Override public void onClick(View v) {
        owner.activity.switchPage(159, 104);
    }
}
