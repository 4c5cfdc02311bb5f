/*
 * Switches the main activity from page 48 to page 1 on any tap, ignoring which view was clicked.
 */
package com.gexin.im.ui.setting;

import android.view.View;

final class ProfileOpenListener implements android.view.View.OnClickListener {
    final SettingsActivity owner;
    ProfileOpenListener(SettingsActivity owner) { this.owner = owner; }

    @Override
    final public void onClick(View v) {
        owner.mainActivity.switchPage(48, 1);
    }
}
