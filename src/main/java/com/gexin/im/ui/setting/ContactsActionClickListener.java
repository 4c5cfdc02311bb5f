/*
 * Shared click handler for the upload and download rows of the contacts backup page. Each row
 * builds a fresh confirm dialog with its own message and its own confirm and dismiss listeners,
 * stores it on the page and shows it.
 */
package com.gexin.im.ui.setting;

import android.view.View;

import com.gexin.im.R;
import com.gexin.im.ui.PopupDialogs;

import im.gexin.talk.contact2.ResourceHolder;

final class ContactsActionClickListener implements View.OnClickListener {
    final ContactsBackupPage owner;
    ContactsActionClickListener(ContactsBackupPage owner) { this.owner = owner; }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id match no case and do nothing.
        switch (v.getId()) {
            case R.id.upload_contacts_layout2:
                // A new dialog is built on every tap and replaces whatever uploadDialog held
                // before; the download branch below does the same with downloadDialog.
                owner.uploadDialog = PopupDialogs.buildConfirmDialog(
                        owner.activity,
                        ResourceHolder.resources.getString(R.string.gexin_tips),
                        ResourceHolder.resources.getString(R.string.contacts_backup_confirm),
                        new SendCmd4ClickListener(this),
                        new DismissClickListener(this));
                owner.uploadDialog.show();
                break;
            case R.id.download_contacts_layout2:
                owner.downloadDialog = PopupDialogs.buildConfirmDialog(
                        owner.activity,
                        ResourceHolder.resources.getString(R.string.gexin_tips),
                        ResourceHolder.resources.getString(R.string.contacts_recovery_confirm),
                        new SendCmd5ClickListener(this),
                        new DismissSecondDialogListener(this));
                owner.downloadDialog.show();
                break;
        }
    }
}
