/*
 * Confirm button of the group-delete dialog. It closes the dialog, then sends a GroupSyncTask
 * holding one DELETE entry for the chosen group through IoService and shows the shared progress
 * dialog with the processing text while the request runs.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;
import tina.core.contact.GroupOperation;
import tina.core.contact.GroupSyncTask;
import tina.core.contact.GroupInfo;
import tina.core.io.IoService;

class ConfirmDeleteListener implements View.OnClickListener {
    final GroupMenuItemListener menuItem;

    ConfirmDeleteListener(GroupMenuItemListener menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View view) {
        this.menuItem.menuListener.owner.dialog.dismiss();
        GroupSyncTask request = new GroupSyncTask(ContactsPage.activity);
        // The DELETE entry is built with no name; only the groupId is copied from the selected
        // group.
        GroupInfo deletedGroup = new GroupInfo(null, GroupOperation.DELETE);
        deletedGroup.groupId = this.menuItem.group.groupId;
        request.enqueue(deletedGroup);
        IoService.getInstance().send(request, false);
        ContactsPage.showProgress(ContactsPage.activity, ResourceHolder.resources.getString(R.string.processing));
        ContactsPage.progressDialog.show();
    }
}
