/*
 * Acts on FriendCardEditor's group menu choice. Index 0 opens the create-group name dialog. Index
 * 1 opens a group selection dialog whose confirm goes to NameListCallback.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

import com.gexin.groupselect.GroupSelectDialog;
import com.gexin.groupselect.MenuItemListener;
import com.gexin.im.R;
import com.gexin.im.ui.contacts.ContactsPage;
import im.gexin.talk.contact2.ResourceHolder;

import java.util.ArrayList;

class GroupMenuItemListener
	implements MenuItemListener
{
	
	final GroupMenuClickListener owner;
	
	GroupMenuItemListener(GroupMenuClickListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void onItemSelected(View anchor, int index)
	{
		switch (index)
		{
		case 0:
			ContactsPage.showGroupNameDialog(owner.owner.activity, false, null);
			break;
			
		case 1:
			GroupSelectDialog gselect = new GroupSelectDialog(owner.owner.activity,
				ResourceHolder.resources.getString(R.string.choicegroups), ResourceHolder.resources.getString(R.string.ok), new NameListCallback(this),
				null, null, ResourceHolder.resources.getString(R.string.cancel), null);
			
			// The contact's current group ids are boxed and passed as the preselected items. This
			// branch reads groupIds without a null check, so the contact must carry an array,
			// which may be empty.
			ArrayList<Long> selectedItems = new ArrayList<Long>();
			
			long[] gids = owner.owner.contact.groupIds;
			
			for (long gId : gids)
			{
				selectedItems.add(new Long(gId));
			}
			
			gselect.setSelectedItems(selectedItems);
			
			gselect.show();
			break;
		}
	}
}
