/*
 * Hides the soft keyboard and takes focus off the picker's search field whenever the contact
 * list's scroll state changes.
 */
package com.gexin.im.ui.chatcontents;

import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

class ContactListScrollListener implements android.widget.AbsListView.OnScrollListener
{

	public void onScroll(AbsListView list, int visiblePos, int visibleCount, int totalCount)
	{
	}

	/**
	 * This runs on every state change (start, fling and idle), not only when scrolling begins.
	 */
	public void onScrollStateChanged(AbsListView list, int state)
	{
		((InputMethodManager)this.picker.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.picker.searchEdit.getWindowToken(), 0);
		this.picker.searchEdit.clearFocus();
	}

	ContactListScrollListener(ContactPickerDialog p)
	{
		super();
		this.picker = p;
	}

	final ContactPickerDialog picker;
}
