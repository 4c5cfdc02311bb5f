/*
 * Closes the settings activity's Sina binding dialog and does nothing else, so no account state
 * changes.
 */
package com.gexin.im.ui.setting;

import android.view.View;

final class DismissHelperListener implements android.view.View.OnClickListener {
    final SettingsActivity owner;
    DismissHelperListener(SettingsActivity owner) { this.owner = owner; }

    @Override
    public void onClick(View v) {
        owner.sinaBindDialog.dismiss();
    }
}
