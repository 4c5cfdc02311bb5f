/*
 * Switches the main activity from page 104 to page 48 on any tap, ignoring which view was clicked.
 */
package com.gexin.im.ui.setting;

import android.view.View;

final class ShareOpenListener implements android.view.View.OnClickListener {
    final SettingsActivity owner;
    ShareOpenListener(SettingsActivity owner) { this.owner = owner; }

    @Override
    final public void onClick(View v) {
        owner.mainActivity.switchPage(104, 48);
    }
}
