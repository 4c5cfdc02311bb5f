/*
 * Toggles a tapped contact in or out of the picker's selection and shows the new count on the add
 * button.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;
import android.widget.AdapterView;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

import tokeep.jni.SearchInfo;

class ContactCheckClickListener implements android.widget.AdapterView.OnItemClickListener
{

	public void onItemClick(AdapterView l, View v, int position, long id)
	{
		// The position indexes the currently shown array, which is either the full list or the
		// search results.
		SearchInfo clickedContact = this.picker.shownContacts[position];
		// Membership is decided by contact id. The entry is removed from selectedContacts by
		// object equality, so the two lists must be kept in step.
		if(this.picker.selectedIds.contains(Integer.valueOf(clickedContact.contact_id)))
		{
			this.picker.selectedContacts.remove(clickedContact);
			this.picker.selectedIds.remove(Integer.valueOf(clickedContact.contact_id));
		} else
		{
			this.picker.selectedContacts.add(clickedContact);
			this.picker.selectedIds.add(Integer.valueOf(clickedContact.contact_id));
		}
		StringBuilder buffer = new StringBuilder(ResourceHolder.resources.getString(R.string.add));
		// For example, three selected gives "<add>(3)", while zero shows the bare label.
		if(this.picker.selectedContacts.size() != 0)
			buffer.append("(").append(this.picker.selectedContacts.size()).append(")");
		this.picker.addButton.setText(buffer.toString());
	}

	ContactCheckClickListener(ContactPickerDialog p)
	{
		super();
		this.picker = p;
	}

	final ContactPickerDialog picker;
}
