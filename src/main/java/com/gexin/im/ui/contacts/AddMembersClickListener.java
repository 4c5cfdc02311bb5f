/*
 * Handles the confirm button of the add-to-group dialog. It closes the dialog, and if the owner's
 * tempGroups holds any picked contacts it builds one MODIFY_MEMBER GroupInfo that copies the
 * target group's id, notes and account fields. It then queues that GroupInfo on a GroupSyncTask,
 * sends the task through IoService and shows the activity's processing dialog.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

import java.util.Iterator;

import tina.core.contact.GroupOperation;
import tina.core.contact.GroupInfo;
import tina.core.contact.GroupSyncTask;
import tina.core.io.IoService;
import tokeep.jni.GroupOp;
import tokeep.jni.SearchInfo;

class AddMembersClickListener implements View.OnClickListener {
	private final ContactGroupAdapter owner;
	final GroupInfo modifyRequest;

	AddMembersClickListener(ContactGroupAdapter contactGroupAdapter, GroupInfo modifyRequest) {
		this.owner = contactGroupAdapter;
		this.modifyRequest = modifyRequest;
	}

	public void onClick(View view) {
		this.owner.addToGroupDialog.dismiss();
		// An empty selection sends nothing; the dialog is still closed above.
		if (!this.owner.tempGroups.isEmpty()) {
			GroupSyncTask request = new GroupSyncTask(this.owner.activity);
			GroupInfo groupInfo = new GroupInfo(this.modifyRequest.title,
					GroupOperation.MODIFY_MEMBER);
			groupInfo.groupId = this.modifyRequest.groupId;
			groupInfo.notes = this.modifyRequest.notes;
			groupInfo.accountName = this.modifyRequest.accountName;
			groupInfo.accountType = this.modifyRequest.accountType;
			Iterator<SearchInfo> iterator = this.owner.tempGroups.iterator();

			while (iterator.hasNext()) {
				SearchInfo search = iterator.next();
				// The ADD flag is written onto the SearchInfo objects held in tempGroups, so those
				// same instances keep the flag afterwards.
				search.group_ops = GroupOp.ADD;
				groupInfo.members.add(search);
			}

			request.enqueue(groupInfo);
			IoService.getInstance().send(request, false);

			// processingDialog is created on first use.
			if (this.owner.activity.processingDialog == null)
				this.owner.activity.createProcessingDialog();
			this.owner.activity.processingDialog.show();
		}
	}
}
