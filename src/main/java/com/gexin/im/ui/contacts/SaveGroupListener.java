/*
 * Save button of the group-name dialog, used both to create a group and to rename one. It reads
 * the trimmed name from the static groupNameInput and ignores blank names. An unchanged name only
 * closes the dialog. Otherwise it sends a one-entry GroupSyncTask through IoService, MODIFY_GROUP
 * for an edit or INSERT for a name not yet in the group list, then closes the dialog and shows
 * progress.
 */
package com.gexin.im.ui.contacts;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.gexin.im.R;

import java.util.Iterator;

import im.gexin.talk.contact2.ResourceHolder;
import tina.core.contact.GroupOperation;
import tina.core.contact.GroupSyncTask;
import tina.core.contact.GroupInfo;
import tina.core.io.IoService;

final class SaveGroupListener implements android.view.View.OnClickListener {
    final GroupInfo group;
    final Context context;
    final boolean isEdit;

    SaveGroupListener(GroupInfo group, Context context, boolean isEdit) {
        this.group = group;
        this.context = context;
        this.isEdit = isEdit;
    }

    @Override
    public void onClick(View view) {
        String groupName = ContactsPage.groupNameInput.getEditableText().toString().trim();
        // An empty or all-space name leaves the dialog open and sends nothing.
        if (groupName == null || "".equals(groupName)) {
            return;
        }

        // In create mode the group is null, so this check is skipped and the duplicate scan below
        // runs instead.
        if (this.group != null && groupName.equals(this.group.displayName())) {
            ContactsPage.groupNameDialog.dismiss();
            return;
        }

        GroupSyncTask request = new GroupSyncTask(this.context);
        GroupInfo changedGroup;
        // Edit mode needs a non-null group, since the copies below read its fields.
        if (this.isEdit) {
            // The modify entry copies sequence, accountName, accountType and groupId from the old
            // group, so the request names the same group under the new name.
            changedGroup = new GroupInfo(groupName, GroupOperation.MODIFY_GROUP);
            changedGroup.sequence = this.group.sequence;
            changedGroup.accountName = this.group.accountName;
            changedGroup.accountType = this.group.accountType;
            changedGroup.groupId = this.group.groupId;
        } else {
            // The scan compares every group title exactly and case-sensitively: a new name
            // "Friends" matches a title "Friends" but not "friends".
            boolean exists = false;
            Iterator iterator = ContactsPage.groupAdapter.getGroups().iterator();

            while(iterator.hasNext()) {
                GroupInfo existing = (GroupInfo)iterator.next();
                if (existing.title.equals(groupName)) {
                    exists = true;
                    break;
                }
            }

            // On a duplicate, the toast shows the name followed by the contactgroupsalreadyexists
            // text, and the dialog stays open.
            if (exists) {
                Toast toast = Toast.makeText(ContactsPage.activity, groupName + ResourceHolder.resources.getString(R.string.contactgroupsalreadyexists), Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            changedGroup = new GroupInfo(groupName, GroupOperation.INSERT);
        }

        request.enqueue(changedGroup);
        IoService.getInstance().send(request, false);
        ContactsPage.groupNameDialog.dismiss();
        ContactsPage.showProgress(this.context, ResourceHolder.resources.getString(R.string.processing));
        ContactsPage.progressDialog.show();
    }
}
