/*
 * Toggles a contact row's check box, then adds or removes that contact's number for its group in
 * the adapter before redrawing the list.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;

import tina.core.contact.GroupInfo;
import tokeep.jni.SearchInfo;

/**
 * 联系人勾选点击逻辑处理
 *
 */
class ContactCheckClickListener implements View.OnClickListener {
	final ContactSelectAdapter adapter;
	final ContactItemHolder holder;
	final GroupInfo contact;
	final SearchInfo info;
	
	ContactCheckClickListener(ContactSelectAdapter adapter, ContactItemHolder holder, GroupInfo contact, SearchInfo info) {
		this.adapter = adapter;
		this.holder = holder;
		this.contact = contact;
		this.info = info;
	}
	
	@Override
	public void onClick(View v) {
		holder.checkBox.toggle();
		
		// The branch follows the adapter's selection record, not the check box state just toggled.
		if( adapter.isMemberSelected(contact.groupId, info.phoneNum) ){
			adapter.removeMember(contact, info.phoneNum);
		}else{
			adapter.addMember(contact, info.phoneNum);
		}
		
		adapter.notifyDataSetChanged();
	}

}
