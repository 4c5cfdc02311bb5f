/*
 * Filters the contact picker as the search text changes and keeps the list's scroll position
 * across a search. Non-empty text replaces the shown contacts with directory results and hides the
 * letter index. Empty text restores the full list, the index and the earlier scroll position.
 */
package com.gexin.im.ui.chatcontents;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.gexin.im.ui.calllog.WhitespaceStripper;

import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ListKind;

import java.util.LinkedList;
import java.util.List;

import tokeep.jni.SearchInfo;

class SearchTextWatcher implements TextWatcher
{

	SearchInfo[] searchContacts(String name)
	{
		// Whitespace is removed from the query before the contact-type search. The result may be
		// null.
		String nameStripped = WhitespaceStripper.stripWhitespace(name);
		SearchInfo[] foundContacts = ContactDirectory.search(nameStripped, null, ListKind.ContactType);
		return foundContacts != null ? foundContacts : null;
	}

	public void afterTextChanged(Editable s)
	{
		// The position is captured only when a search starts from empty text. For example,
		// scrolled to item 40, typing "a" stores 40, "ab" keeps it, and clearing the text returns
		// to 40.
		if(this.lastText == null || "".equals(this.lastText))
			this.firstVisible = this.picker.contactList.getFirstVisiblePosition();
		this.lastText = s == null ? null : s.toString();
		if(s != null && !s.toString().equals(""))
		{
			List filtered = new LinkedList();
			SearchInfo searchResults[] = searchContacts(s.toString());
			if(searchResults != null)
			{
				SearchInfo searchInfo;
				for(int i = 0; i < searchResults.length; i++){
					searchInfo = searchResults[i];
					// Only results without a dyePhone are kept.
					if(searchInfo.dyePhone == null)
						filtered.add(searchInfo);
				}

				if(!filtered.isEmpty())
				{
					this.picker.filteredContacts = new SearchInfo[filtered.size()];
					filtered.toArray(this.picker.filteredContacts);
					filtered.clear();
				} else
				{
					// When no result survives the filter, the shown array becomes null rather than
					// empty.
					this.picker.filteredContacts = null;
				}
				this.picker.adapter.contacts = this.picker.shownContacts = this.picker.filteredContacts;
			} else
			{
				this.picker.shownContacts = null; this.picker.adapter.contacts = this.picker.shownContacts;
			}
			this.picker.indexLayout.setVisibility(View.GONE);
		} else
		{
			this.picker.indexLayout.setVisibility(View.VISIBLE);
			this.picker.adapter.contacts = this.picker.shownContacts = this.picker.contacts;
		}
		this.picker.adapter.notifyDataSetChanged();
		if(s != null && !s.toString().equals(""))
		{
			// Search results always start at the top, but only when there is at least one row.
			if(this.picker.adapter.getCount() > 0)
				this.picker.contactList.setSelectionFromTop(0, 0);
		} else
		{
			this.picker.contactList.setSelection(this.firstVisible);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	SearchTextWatcher(ContactPickerDialog p)
	{
		super();
		this.picker = p;
	}

	final ContactPickerDialog picker;
	private String lastText;
	private int firstVisible;
}
