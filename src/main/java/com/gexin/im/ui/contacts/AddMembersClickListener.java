package com.gexin.im.ui.contacts;

import android.view.View;

import java.util.Iterator;

import tina.core.contact.GroupAction;
import tina.core.contact.GroupInfo;
import tina.core.contact.GroupRequest;
import tina.core.io.IoService;
import tokeep.jni.GroupOp;
import tokeep.jni.SearchInfo;

/**
 * Sends one MODIFY_MEMBER request that adds every selected contact to the group.
 */
class AddMembersClickListener implements View.OnClickListener {
	private final ContactGroupAdapter owner;
	final GroupInfo modifyRequest;

	AddMembersClickListener(ContactGroupAdapter contactGroupAdapter, GroupInfo modifyRequest) {
		this.owner = contactGroupAdapter;
		this.modifyRequest = modifyRequest;
	}

	public void onClick(View view) {
		// The dialog closes even when nothing is selected, and in that case no request is sent.
		this.owner.addToGroupDialog.dismiss();
		if (!this.owner.tempGroups.isEmpty()) {
			GroupRequest request = new GroupRequest(this.owner.activity);
			GroupInfo groupInfo = new GroupInfo(this.modifyRequest.id,
					GroupAction.MODIFY_MEMBER);
			groupInfo.groupId = this.modifyRequest.groupId;
			groupInfo.groupName = this.modifyRequest.groupName;
			groupInfo.groupOwner = this.modifyRequest.groupOwner;
			groupInfo.groupType = this.modifyRequest.groupType;
			Iterator<SearchInfo> iterator = this.owner.tempGroups.iterator();

			while (iterator.hasNext()) {
				SearchInfo search = (SearchInfo) iterator.next();
				// Each selected SearchInfo is marked ADD in place before joining the member list.
				search.group_ops = GroupOp.ADD;
				groupInfo.members.add(search);
			}

			request.setGroup(groupInfo);
			IoService.getInstance().send(request, false);

			// groupDialog is created on first use.
			if (this.owner.activity.groupDialog == null)
				this.owner.activity.createGroupDialog();
			this.owner.activity.groupDialog.show();
		}
	}
}
