/*
 * Hides the soft keyboard and takes focus off the owner's search box whenever the list's scroll
 * state changes, including on return to idle; onScroll does nothing.
 */
package com.gexin.im.ui.contacts;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

class ListScrollHideKeyboardListener implements AbsListView.OnScrollListener {
	private final ContactGroupAdapter owner;

	ListScrollHideKeyboardListener(ContactGroupAdapter contactGroupAdapter) {
		this.owner=contactGroupAdapter;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		InputMethodManager imm = (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search box's window token, with no flags.
		imm.hideSoftInputFromWindow(owner.searchEdit.getWindowToken(), 0);
		owner.searchEdit.clearFocus();
	}

}
