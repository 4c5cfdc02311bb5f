/*
 * Used by the constructor with buttons. It flips the clicked row's check box, then adds the row's
 * group id to selectedIds if the box is now checked or removes it if not. The refresh that follows
 * keeps every visible check box in line with that list.
 */
package com.gexin.groupselect;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import tina.core.contact.GroupInfo;

class ItemToggleListenerTwo implements AdapterView.OnItemClickListener {
	final GroupSelectDialog dialog;
	
	ItemToggleListenerTwo(GroupSelectDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		CheckBox checkBox = ((GroupViewHolder)view.getTag()).checkBox;
		checkBox.setChecked(!checkBox.isChecked());
		if (checkBox.isChecked() == false)
			dialog.adapter.selectedIds.remove(new Long(((GroupInfo)dialog.adapter.items.get(pos)).groupId));
		else
			dialog.adapter.selectedIds.add(new Long(((GroupInfo)dialog.adapter.items.get(pos)).groupId));
		dialog.adapter.notifyDataSetChanged();
	
	}

}
