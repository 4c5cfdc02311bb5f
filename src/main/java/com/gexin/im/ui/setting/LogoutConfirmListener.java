/*
 * Confirms sign-out by broadcasting a command bundle through the main activity, then closing the
 * confirm dialog.
 */
package com.gexin.im.ui.setting;

import android.os.Bundle;
import android.view.View;

import im.gexin.talk.contact2.BasicDataManager;

final class LogoutConfirmListener implements android.view.View.OnClickListener {
    final SettingsMenuClickListener owner;
    LogoutConfirmListener(SettingsMenuClickListener owner) { this.owner = owner; }

    @Override
    public void onClick(View v) {
        Bundle actionCmd = new Bundle();
        // The command is 13 when BasicDataManager reports synced and 14 otherwise; the flag is
        // read at click time, not when the dialog was built.
        actionCmd.putInt("cmd", BasicDataManager.isSynced ? 13 : 14);
        owner.owner.mainActivity.sendBundleBroadcast(actionCmd);
        owner.owner.signOutDialog.dismiss();
    }
}
