/*
 * Cancel button of the remove-from-group confirmation built by ContactMenuItemListener; a click
 * only dismisses the adapter's pendingDialog.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

class CancelDialogClickListener implements View.OnClickListener {
	private final ContactMenuItemListener parent;

	CancelDialogClickListener(ContactMenuItemListener menuItemListener) {
		this.parent = menuItemListener;
	}

	public void onClick(View view) {
		this.parent.parent.owner.pendingDialog.dismiss();
	}
}
