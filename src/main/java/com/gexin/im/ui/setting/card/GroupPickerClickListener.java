/*
 * Shows NativeCardPage's group menu with two items in a fixed order: create group, then add to
 * existing group. GroupPickerItemListener depends on this order, since it reads the choice as
 * index 0 or 1.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

import com.gexin.groupselect.MenuDialog;
import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class GroupPickerClickListener
	implements View.OnClickListener
{
	
	final NativeCardPage owner;
	
	GroupPickerClickListener(NativeCardPage owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		MenuDialog dialog = new MenuDialog(owner.activity);
		dialog.setTitleText(ResourceHolder.resources.getString(R.string.group));
		
		dialog.addItem(ResourceHolder.resources.getString(R.string.create_group));
		dialog.addItem(ResourceHolder.resources.getString(R.string.add_to_exists_group));
		
		dialog.setItemListener(new GroupPickerItemListener(this));
		dialog.show();
	}
}
