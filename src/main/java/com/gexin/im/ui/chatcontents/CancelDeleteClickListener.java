/*
 * Cancel handler for the delete-confirmation dialog; it only dismisses the popupDialog held by the
 * ChatItemView behind its DeleteClickListener.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

class CancelDeleteClickListener implements View.OnClickListener {
	final DeleteClickListener owner;

	CancelDeleteClickListener(DeleteClickListener deleteClickListener) {
		owner = deleteClickListener;
	}

	public void onClick(View v) {
		owner.owner.popupDialog.dismiss();
	}
}
