/*
 * Saves the sound dialog's multi-choice selection: checked row ids set flags in the page's
 * soundChecked array, the first two flags become the AppConfig ring and vibrator settings, and the
 * third goes to BasicDataManager. The ring and vibrator values are then written to shared
 * preferences before the text is refreshed and the dialog closed.
 */
package com.gexin.im.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.gexin.im.ui.AppConfig;

import im.gexin.talk.contact2.BasicDataManager;

final class RingtoneSaveListener implements android.view.View.OnClickListener {
    final SmsSettingsPage settings;
    final ListView list;
    RingtoneSaveListener(SmsSettingsPage settings, ListView list) {
        this.settings = settings;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        long[] selectedItems = list.getCheckItemIds();
        // Clearing first makes rows left unchecked end up false instead of keeping an earlier
        // value.
        settings.resetSoundChecked();
        for (long item : selectedItems) {
            settings.soundChecked[(int) item] = true;
        }

        // A checked flag maps to 0 and an unchecked one to 1; for example, with only row 0 checked
        // the call gets (0, 1).
        AppConfig.setAlertSettings(settings.soundChecked[0]? 0 : 1, settings.soundChecked[1]? 0 : 1);
        
        BasicDataManager mgr = BasicDataManager.getInstance();
        mgr.setMultiMsgNoWarning(settings.soundChecked[2]);

        SharedPreferences sharedPreferences = settings.activity
                .getSharedPreferences("locale.gexin.im", Context.MODE_MULTI_PROCESS);
        // Writes whatever AppConfig holds after setAlertSettings has run, not the flags directly.
        sharedPreferences.edit().putInt("ring", AppConfig.ringSetting).commit();
        sharedPreferences.edit().putInt("vibrator", AppConfig.vibratorSetting).commit();
        settings.refreshSoundText();
        settings.soundDialog.dismiss();
    }
}
