/*
 * Confirm action of the Sina binding dialog: closes the dialog, switches the main activity from
 * page 2 to page 72, then calls showAccountInfo on the settings activity.
 */
package com.gexin.im.ui.setting;

import android.view.View;

final class ConfirmAndRestartListener implements android.view.View.OnClickListener {
    final SettingsActivity owner;
    ConfirmAndRestartListener(SettingsActivity owner) { this.owner = owner; }

    @Override
    public void onClick(View v) {
        owner.sinaBindDialog.dismiss();
        owner.mainActivity.switchPage(2, 72);
        owner.showAccountInfo();
    }
}
