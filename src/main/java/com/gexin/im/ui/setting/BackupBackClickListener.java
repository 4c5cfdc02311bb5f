/*
 * Handles the back button of the contacts backup page by asking the main activity to switch from
 * page 163 to the page id returned by peekPageId.
 */
package com.gexin.im.ui.setting;

import android.view.View;

final class BackupBackClickListener implements View.OnClickListener {
    final ContactsBackupPage owner;
    BackupBackClickListener(ContactsBackupPage owner) { this.owner = owner; }

    @Override public void onClick(View v) {
        owner.activity.switchPage(163,
                owner.activity.peekPageId());
    }
}
