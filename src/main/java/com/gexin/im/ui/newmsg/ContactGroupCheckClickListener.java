/*
 * Toggles a group row's check box, then selects or clears that group in the adapter to match and
 * redraws the list.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;

import tina.core.contact.GroupInfo;

/**
 * 分组勾选操作点击
 *
 */
class ContactGroupCheckClickListener implements View.OnClickListener {
	final ContactSelectAdapter adapter;
	final ContactGroupHolder holder;
	final GroupInfo contact;
	
	ContactGroupCheckClickListener(ContactSelectAdapter adapter, ContactGroupHolder holder, GroupInfo contact) {
		this.adapter = adapter;
		this.holder = holder;
		this.contact = contact;
	}
	
	@Override
	public void onClick(View v) {
		holder.checkBox.toggle();
		
		// The box is read after toggling, so a previously unchecked group gets selected.
		if( holder.checkBox.isChecked() ){
			adapter.selectGroup(contact);
		}else{
			adapter.clearGroup(contact);
		}
		
		adapter.notifyDataSetChanged();
	}
	
}
