/*
 * Applies the choice made in the audioOfflineDialog list: it reads the checked row, stores whether
 * that row is anything other than the first, then refreshes the page text and closes the dialog.
 */
package com.gexin.im.ui.setting;

import android.view.View;
import android.widget.ListView;

import im.gexin.talk.contact2.BasicDataManager;

final class BoolSelectListener implements android.view.View.OnClickListener {
    final SmsSettingsPage settings;
    final ListView list;
    BoolSelectListener(SmsSettingsPage settings, ListView list) {
        this.settings = settings;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        int selected = list.getCheckedItemPosition();
        // No checked row gives -1 from getCheckedItemPosition; that case and any position past the
        // options array leave the dialog open with nothing saved.
        if (selected < 0 || selected >= settings.audioOfflineOptions.length) {
            return;
        }

        BasicDataManager.getInstance().setOfflineVoiceUnsent(selected != 0);
        settings.refreshAudioOfflineText();
        settings.audioOfflineDialog.dismiss();
    }
}
