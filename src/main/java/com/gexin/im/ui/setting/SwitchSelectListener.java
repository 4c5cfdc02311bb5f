/*
 * Applies the choice in the audioUngexinerDialog list: the checked row is saved through
 * setNonGexinVoiceUnsent as true for any row but the first, then the text is refreshed and the
 * dialog closed.
 */
package com.gexin.im.ui.setting;

import android.view.View;
import android.widget.ListView;

import im.gexin.talk.contact2.BasicDataManager;

final class SwitchSelectListener implements android.view.View.OnClickListener {
    final SmsSettingsPage settings;
    final ListView list;
    SwitchSelectListener(SmsSettingsPage settings, ListView list) {
        this.settings = settings;
        this.list = list;
    }

    @Override public void onClick(View v) {
        int selected = list.getCheckedItemPosition();
        // Position -1 from no checked row, or any position beyond audioUngexinerOptions, returns
        // with the dialog still open.
        if (selected < 0 || selected >= settings.audioUngexinerOptions.length) {
            return;
        }

        BasicDataManager.getInstance().setNonGexinVoiceUnsent(selected != 0);
        settings.refreshAudioUngexinerText();
        settings.audioUngexinerDialog.dismiss();
    }
}
