/*
 * Writes the groups confirmed in the selection dialog back to NativeCardPage's contact and shows
 * their titles. Both arrays are replaced with new ones sized to the list, so the previous
 * membership is dropped entirely.
 */
package com.gexin.im.ui.setting.card;

import com.gexin.groupselect.ConfirmCallback;
import tina.core.contact.GroupRepository;

import java.util.ArrayList;

class GroupSelectListener
	implements ConfirmCallback
{
	
	final GroupPickerItemListener owner;
	
	GroupSelectListener(GroupPickerItemListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void onConfirm(ArrayList list)
	{
		owner.owner.owner.contact.groupIds = new long[list.size()];
		owner.owner.owner.contact.groupNames = new String[list.size()];
		
		for (int i = 0; i < list.size(); i++)
		{
			owner.owner.owner.contact.groupIds[i] = ((Long) list.get(i)).longValue();
			// The list holds Long ids, and each title is looked up by id in GroupRepository.
			owner.owner.owner.contact.groupNames[i] = GroupRepository.getInstance().findGroup(owner.owner.owner.contact.groupIds[i], (String) null).title;
		}
		
		// For example, ids 3 and 7 titled "A" and "B" build "A,B," and display "A,B". An empty
		// list leaves empty arrays and blank text.
		if (owner.owner.owner.contact.groupNames.length > 0)
		{
			StringBuilder sb = new StringBuilder();
			
			for (String groupName : owner.owner.owner.contact.groupNames)
			{
				sb.append(groupName).append(",");
			}
			
			// drop the trailing separator
			owner.owner.owner.groupText.setText(sb.subSequence(0, sb.length() - 1));
		}
		else
		{
			owner.owner.owner.groupText.setText("");
		}
		
		owner.owner.owner.groupText.invalidate();
	}
}
