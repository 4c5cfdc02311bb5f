package com.gexin.im.ui.contacts;

import android.view.View;

import tina.core.contact.GroupAction;
import tina.core.contact.GroupInfo;
import tina.core.contact.GroupRequest;
import tina.core.io.IoService;
import tokeep.jni.GroupOp;

/**
 * Confirms removing the long-pressed contact from its group through one MODIFY_MEMBER request.
 */
class ConfirmRemoveClickListener implements View.OnClickListener {
	final ContactMenuItemListener parent;

	ConfirmRemoveClickListener(ContactMenuItemListener menuItemListener) {
		this.parent = menuItemListener;
	}

	public void onClick(View view) {
		this.parent.parent.owner.pendingDialog.dismiss();

		GroupRequest request = new GroupRequest(this.parent.parent.owner.activity);
		// The request copies the group's identity fields and carries only this member.
		GroupInfo groupInfo = new GroupInfo(this.parent.parent.group.id,
				GroupAction.MODIFY_MEMBER);
		groupInfo.groupType = this.parent.parent.group.groupType;
		groupInfo.groupId = this.parent.parent.group.groupId;
		groupInfo.groupName = this.parent.parent.group.groupName;
		groupInfo.groupOwner = this.parent.parent.group.groupOwner;
		// This sets group_ops on the long-pressed SearchInfo object itself.
		this.parent.parent.searchInfo.group_ops = GroupOp.REMOVE;
		groupInfo.members.add(this.parent.parent.searchInfo);
		request.setGroup(groupInfo);

		IoService.getInstance().send(request, false);

		// groupDialog is created on first use and shown after the request is sent.
		if (this.parent.parent.owner.activity.groupDialog == null) {
			this.parent.parent.owner.activity.createGroupDialog();
		}

		this.parent.parent.owner.activity.groupDialog.show();
	}
}
