/*
 * Confirm button of the remove-from-group dialog, reaching the adapter and the contact through
 * parent (the menu listener), then its parent (the long-click listener). It closes pendingDialog
 * and builds a MODIFY_MEMBER GroupInfo from the long-pressed group's fields, with the contact as
 * its single member. It then sends that GroupInfo in a GroupSyncTask through IoService and shows
 * the processing dialog.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

import tina.core.contact.GroupOperation;
import tina.core.contact.GroupInfo;
import tina.core.contact.GroupSyncTask;
import tina.core.io.IoService;
import tokeep.jni.GroupOp;

class ConfirmRemoveClickListener implements View.OnClickListener {
	final ContactMenuItemListener parent;

	ConfirmRemoveClickListener(ContactMenuItemListener menuItemListener) {
		this.parent = menuItemListener;
	}

	public void onClick(View view) {
		this.parent.parent.owner.pendingDialog.dismiss();

		GroupSyncTask request = new GroupSyncTask(this.parent.parent.owner.activity);
		GroupInfo groupInfo = new GroupInfo(this.parent.parent.group.title,
				GroupOperation.MODIFY_MEMBER);
		groupInfo.accountType = this.parent.parent.group.accountType;
		groupInfo.groupId = this.parent.parent.group.groupId;
		groupInfo.notes = this.parent.parent.group.notes;
		groupInfo.accountName = this.parent.parent.group.accountName;
		// The REMOVE flag is set on the long-click listener's own SearchInfo object, which is then
		// added as the only member.
		this.parent.parent.searchInfo.group_ops = GroupOp.REMOVE;
		groupInfo.members.add(this.parent.parent.searchInfo);
		request.enqueue(groupInfo);

		IoService.getInstance().send(request, false);

		// processingDialog is created on first use and shown after the request is sent.
		if (this.parent.parent.owner.activity.processingDialog == null) {
			this.parent.parent.owner.activity.createProcessingDialog();
		}

		this.parent.parent.owner.activity.processingDialog.show();
	}
}
