package com.gexin.im.ui.contacts;

import android.view.View;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;
import tina.core.contact.ContactOperation;
import tina.core.contact.ContactRequest;
import tina.core.contact.GroupInfo;
import tina.core.io.IoService;

/**
 * Confirms group deletion. It closes the dialog first, then sends the delete request and shows
 * progress.
 */
class ConfirmDeleteListener implements View.OnClickListener {
    final GroupMenuItemListener menuItem;

    ConfirmDeleteListener(GroupMenuItemListener menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View view) {
        this.menuItem.menuListener.owner.dialog.dismiss();
        ContactRequest request = new ContactRequest(ContactsPage.activity);
        // The delete entry carries only the groupId. Its name is null.
        GroupInfo deletedGroup = new GroupInfo(null, ContactOperation.DELETE);
        deletedGroup.groupId = this.menuItem.group.groupId;
        request.addGroup(deletedGroup);
        IoService.getInstance().send(request, false);
        ContactsPage.showProgress(ContactsPage.activity, ResourceHolder.resources.getString(R.string.processing));
        ContactsPage.progressDialog.show();
    }
}
