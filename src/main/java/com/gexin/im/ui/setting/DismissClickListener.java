package com.gexin.im.ui.setting;

import android.view.View;

/**
 * Closes uploadDialog without sending a command; it pairs with SendCmd4ClickListener.
 */
class DismissClickListener implements View.OnClickListener {
	DismissClickListener(ContactsActionClickListener listener_) {
		listener = listener_;
	}
	
	final ContactsActionClickListener listener;

	@Override
	public void onClick(View v) {
		listener.owner.uploadDialog.dismiss();
	}

}
