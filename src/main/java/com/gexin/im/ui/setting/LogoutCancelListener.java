/*
 * Closes the sign-out confirm dialog, reached through the menu listener's owning activity, without
 * sending any command.
 */
package com.gexin.im.ui.setting;

import android.view.View;

final class LogoutCancelListener implements android.view.View.OnClickListener {
    final SettingsMenuClickListener owner;
    LogoutCancelListener(SettingsMenuClickListener owner) { this.owner = owner; }

    @Override
    public void onClick(View v) {
        owner.owner.signOutDialog.dismiss();
    }
}
