/*
 * Filters the add-to-group contact list as the user types into the adapter's search box.
 * afterTextChanged saves the scroll position when a search starts from empty text. It then either
 * restores selectableInfos and shows the letter index, or searches ContactDirectory, keeps results
 * without a dyePhone and hides the index. currentInfos and listAdapter.results are set to the same
 * array, which SearchResultItemClickListener indexes by tapped position.
 */
package com.gexin.im.ui.contacts;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.LinkedList;

import com.gexin.im.ui.calllog.WhitespaceStripper;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ListKind;
import tokeep.jni.SearchInfo;

class PhoneSearchTextWatcher implements TextWatcher {
	private final ContactGroupAdapter owner;
	private int savedPosition;
	private String lastText;
	SearchInfo[] searchContacts(String query) {
		int[] indexes = null;
		SearchInfo[] result = (SearchInfo[]) null;

		query = WhitespaceStripper.stripWhitespace(query);

		result = ContactDirectory.search(query, indexes, ListKind.ContactType);
		SearchInfo[] found = result;
		if (result != null)
			found = result;
		return found;
	}

	PhoneSearchTextWatcher(ContactGroupAdapter owner2) {
		this.owner = owner2;
	}

	public void beforeTextChanged(CharSequence sequence, int start,
			int count, int after) {
	}

	public void onTextChanged(CharSequence sequence, int start,
			int before, int count) {
	}

	public void afterTextChanged(Editable editable) {
		int top = 0;

		// The position is saved only when the previous text was null or empty, so it records where
		// browsing stopped before the first keystroke; clearing the box later returns there.
		if (lastText == null) {
			this.savedPosition = this.owner.contactListView
					.getFirstVisiblePosition();
		} else if ("".equals(lastText)) {
			this.savedPosition = this.owner.contactListView
					.getFirstVisiblePosition();
		}

		String str = null;

		if (editable != null) {
			str = editable.toString();
		}

		lastText = str;

		// Empty or null text restores the full selectable list.
		if ((editable == null) || (editable.toString().equals(""))) {
			this.owner.indexLayout.setVisibility(View.VISIBLE);
			this.owner.currentInfos = this.owner.selectableInfos;
			this.owner.listAdapter.results = this.owner.currentInfos;
		} else {

			LinkedList result = new LinkedList();
			
			SearchInfo[] infos = searchContacts(editable
					.toString());
			if (infos != null) {
				int count = infos.length;
				for (int i = 0; i < count; i++) {
					SearchInfo info = infos[i];
					// Only results without a dyePhone are kept.
					if (info.dyePhone == null)
						result.add(info);

				}

				// An empty filtered list becomes null rather than a zero-length array, and the
				// adapter receives that null.
				if (!result.isEmpty()) {
					this.owner.allInfos = new SearchInfo[result.size()];
					result.toArray(this.owner.allInfos);
					result.clear();
				} else {
					this.owner.allInfos = null;
				}

				this.owner.currentInfos = this.owner.allInfos;
				this.owner.listAdapter.results = this.owner.currentInfos;

			} else {
				this.owner.currentInfos = null;
				this.owner.listAdapter.results = null;
			}
			this.owner.indexLayout.setVisibility(View.GONE);

		}

		this.owner.listAdapter.notifyDataSetChanged();

		// Empty text restores the saved position; non-empty text scrolls to the first result when
		// there is one.
		if ((editable == null) || (editable.toString().equals(""))) {
			this.owner.contactListView.setSelection(this.savedPosition);
		} else {
			if (this.owner.listAdapter.getCount() > 0) {
				this.owner.contactListView.setSelectionFromTop(top, 0);
			}
		}
	}
	}
