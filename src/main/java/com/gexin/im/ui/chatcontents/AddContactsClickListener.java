/*
 * Turns the selected contacts into a plain-text contact card, inserts it into the message field
 * chosen by the action code, then closes the picker. For each selected entry with a phone number,
 * the stored record is loaded. Its name, each phone, each email and the first company are added to
 * the picker's shared text buffer as "label:value;" lines, with a blank line after each contact.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

import com.gexin.im.R;
import com.gexin.im.ui.DialogHelper;

import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.UserProfileStore;

import java.util.Iterator;

import tina.core.contact.ContactInfo;
import tokeep.jni.SearchInfo;

class AddContactsClickListener implements android.view.View.OnClickListener
{

	public void onClick(View v)
	{
		// With nothing selected, this returns without building text and leaves the dialog open.
		if(this.picker.selectedContacts.isEmpty())
			return;
		// The buffer belongs to the picker and is reused on every click, so it is emptied first.
		this.picker.textBuilder.setLength(0);
		String nameText = ResourceHolder.resources.getString(R.string.name);
		String companyText = ResourceHolder.resources.getString(R.string.company);
		SearchInfo info;
		ContactInfo contact;
		// An entry with a null or empty phone, or with no stored record, adds nothing.
		for(Iterator iterator = this.picker.selectedContacts.iterator(); iterator.hasNext();)
			if((info = (SearchInfo)iterator.next()).phoneNum != null && !"".equals(info.phoneNum) && (contact = UserProfileStore.getInstance().loadRecord(info.phoneNum)) != null)
			{
				if(contact.fullName != null && !"".equals(contact.fullName))
					this.picker.textBuilder.append(nameText).append(":").append(contact.fullName).append(";\n");
				if(contact.phones != null && contact.phones.length != 0)
				{
					String aphone[][] = contact.phones;
					int phoneLength = aphone.length;
					for(int i = 0; i < phoneLength; i++)
					{
						String phoneItem[] = aphone[i];
						// Element 0 is the number and element 1 is the type passed to the label
						// lookup.
						this.picker.textBuilder.append(DialogHelper.phoneTypeLabel(phoneItem[1])).append(":").append(phoneItem[0]).append(";\n");
					}

				}
				if(contact.emails != null && contact.emails.length != 0)
				{
					String aemail[][] = contact.emails;
					int emailLength = aemail.length;
					for(int j = 0; j < emailLength; j++)
					{
						String emailItem[] = aemail[j];
						this.picker.textBuilder.append(DialogHelper.emailTypeLabel(emailItem[1])).append(":").append(emailItem[0]).append(";\n");
					}

				}
				if(contact.organizations != null && contact.organizations.length != 0 && !"".equals(contact.organizations[0][0]))
					this.picker.textBuilder.append(companyText).append(":").append(contact.organizations[0][0]).append(";\n");
				this.picker.textBuilder.append("\n");
			}

		// The final line break and the blank separator line are cut off. For one contact with only
		// the name Ann, "<name>:Ann;\n\n" becomes "<name>:Ann;". Text shorter than two characters
		// inserts nothing.
		if(this.picker.textBuilder.length() >= 2)
			switch(this.action)
			{
			// Action 131 appends the card to the chat page input and 27 appends it to the
			// new-message page. Any other value inserts nothing.
			case 131: 
				this.picker.activity.chatContentsPage.appendInput(this.picker.textBuilder.substring(0, this.picker.textBuilder.length() - 2));
				break;
			case 27: 
				this.picker.activity.newMsgPage.appendText(this.picker.textBuilder.substring(0, this.picker.textBuilder.length() - 2));
				break;
			default: 
				break;
			}
		this.picker.dialog.dismiss();
	}

	AddContactsClickListener(ContactPickerDialog p, int a)
	{
		super();
		this.picker = p;
		this.action = a;
	}

	final ContactPickerDialog picker;
	final int action;
}
