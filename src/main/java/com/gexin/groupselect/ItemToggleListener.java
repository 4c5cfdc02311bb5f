/*
 * Used by the button-less constructor. It flips the clicked row's check box and mirrors the new
 * state in the adapter's selectedIds: the group id is added when the box becomes checked and
 * removed when it is cleared. It then refreshes the adapter so every row redraws from that list.
 */
package com.gexin.groupselect;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import tina.core.contact.GroupInfo;

class ItemToggleListener implements AdapterView.OnItemClickListener {
	final GroupSelectDialog dialog;
	
	
	ItemToggleListener(GroupSelectDialog dialog) {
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
