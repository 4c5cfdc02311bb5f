/*
 * Click handler that only dismisses the owner's addToGroupDialog, the same action as
 * CancelAddToGroupClickListener.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

class CloseDialogClickListener implements View.OnClickListener {
	private final ContactGroupAdapter owner;

	CloseDialogClickListener(ContactGroupAdapter contactGroupAdapter) {
		this.owner = contactGroupAdapter;
	}

	public void onClick(View v) {
		this.owner.addToGroupDialog.dismiss();
	}
}
