/*
 * Cancel button of the owner's add-to-group dialog: a click only dismisses addToGroupDialog,
 * leaving tempGroups untouched.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

class CancelAddToGroupClickListener implements View.OnClickListener {
	private final ContactGroupAdapter owner;

	CancelAddToGroupClickListener(ContactGroupAdapter contactGroupAdapter) {
		this.owner = contactGroupAdapter;
	}

	public void onClick(View v) {
		this.owner.addToGroupDialog.dismiss();
	}
}
