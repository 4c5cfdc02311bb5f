/*
 * Switches the main activity from page 104 to page 2 on any tap, ignoring which view was clicked.
 */
package com.gexin.im.ui.setting;

import android.view.View;

final class OpenPageListener implements android.view.View.OnClickListener {
    final SettingsActivity owner;
    OpenPageListener(SettingsActivity owner) { this.owner = owner; }

    @Override
    final public void onClick(View v) {
        owner.mainActivity.switchPage(104, 2);
    }
}
