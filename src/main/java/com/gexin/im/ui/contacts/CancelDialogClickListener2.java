package com.gexin.im.ui.contacts;

import android.view.View;

/**
 * Only dismisses the add-to-group dialog. No request is sent.
 */
class CancelDialogClickListener2 implements View.OnClickListener {
	private final ContactGroupAdapter owner;

	CancelDialogClickListener2(ContactGroupAdapter contactGroupAdapter) {
		this.owner = contactGroupAdapter;
	}

	public void onClick(View v) {
		this.owner.addToGroupDialog.dismiss();
	}
}
