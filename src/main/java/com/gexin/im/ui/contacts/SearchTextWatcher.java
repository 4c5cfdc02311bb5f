/*
 * Filters the main contacts list as the user types. searchContacts gathers the index field of
 * every entry in contactInfos and asks ContactSearcher to search by name with them.
 * afterTextChanged saves the scroll position from before the search, then passes either the full
 * contactInfos or the filtered allContacts to contactsAdapter. Finally it either restores that
 * position or jumps to the top of the results.
 */
package com.gexin.im.ui.contacts;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.LinkedList;

import com.gexin.im.ui.calllog.WhitespaceStripper;
import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.ListKind;
import tokeep.jni.SearchInfo;

class SearchTextWatcher implements TextWatcher {
	private String lastText;
	private int savedPosition;
	final ContactsPage owner;

	SearchTextWatcher(ContactsPage contactsPage) {
		this.owner = contactsPage;
	}

	SearchInfo[] searchContacts(String query) {
		int[] indexes = null;
		SearchInfo[] result = (SearchInfo[]) null;
		// With no contactInfos the index array stays null.
		if (this.owner.contactInfos != null) {
			indexes = new int[this.owner.contactInfos.length];
			int pos = 0;
			SearchInfo[] infos = this.owner.contactInfos;
			int count = infos.length;
			int i = 0;
			int value;
			// pos always equals i, so indexes is a copy of each entry's index field, in list
			// order.
			while (i < count) {
				value = infos[i].index;
				indexes[pos] = value;
				pos++;
				i++;
			}
		}

		query = WhitespaceStripper.stripWhitespace(query);
		result = ContactSearcher.getInstance().searchByName(query,
				indexes, ListKind.ContactType);

		SearchInfo[] found = result;
		if (result != null)
			found = result;
		return found;
	}

	public void afterTextChanged(Editable editable) {
		int top = 0;

		// savedPosition is taken only when the previous text was null or empty, so it holds where
		// browsing stopped before the first keystroke, not a position inside results.
		if (this.lastText == null) {
			this.savedPosition = this.owner.contactsList
					.getFirstVisiblePosition();
		} else if ("".equals(this.lastText)) {
			this.savedPosition = this.owner.contactsList
					.getFirstVisiblePosition();
		}

		String text = null;

		if (editable != null) {
			text = editable.toString();
		}

		this.lastText = text;

		if ((editable == null) || (editable.toString().equals(""))) {
			this.owner.contactsAdapter.updateResults(this.owner.contactInfos);
		} else {
			LinkedList result = new LinkedList();

			SearchInfo[] infos = searchContacts(editable
					.toString());
			if (infos != null) {
				int count = infos.length;
				for (int k = 0; k < count; k++) {
					SearchInfo searchInfo = infos[k];
					// Dialing-type results with a dyePhone are skipped; every other result is
					// kept.
					if (searchInfo.isDialingType()) {
						if (searchInfo.dyePhone != null)
							continue;
						result.add(searchInfo);
					} else {
						result.add(searchInfo);
					}
				}

				// allContacts becomes null rather than empty when nothing is kept.
				if (!result.isEmpty()) {
					this.owner.allContacts = new SearchInfo[result.size()];
					result.toArray(this.owner.allContacts);
					result.clear();
				} else {
					this.owner.allContacts = null;
				}

				this.owner.contactsAdapter
						.updateResults(this.owner.allContacts);
			} else {
				// A null search result clears the adapter but leaves allContacts as it was.
				this.owner.contactsAdapter.updateResults((SearchInfo[]) null);
			}

		}

		// This runs on every branch, so the list redraws after updateResults.
		this.owner.contactsAdapter.notifyDataSetChanged();

		if ((editable == null) || (editable.toString().equals(""))) {
			this.owner.contactsList.setSelection(this.savedPosition);
			return;
		}

		// top is always 0, so a non-empty result list scrolls to its first row.
		if (this.owner.contactsAdapter.getCount() > 0) {
			this.owner.contactsList.setSelectionFromTop(top, 0);
		}
	}

	public void beforeTextChanged(CharSequence sequence, int start,
			int count, int after) {
	}

	public void onTextChanged(CharSequence sequence, int start,
			int before, int count) {
	}
}
