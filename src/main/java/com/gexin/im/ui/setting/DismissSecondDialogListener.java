package com.gexin.im.ui.setting;

import android.view.View;

/**
 * Closes downloadDialog without sending a command; it pairs with SendCmd5ClickListener.
 */
class DismissSecondDialogListener implements View.OnClickListener {

	DismissSecondDialogListener(ContactsActionClickListener listener_) {
		listener = listener_;
	}
	
	final ContactsActionClickListener listener;
	
	@Override
	public void onClick(View v) {
		listener.owner.downloadDialog.dismiss();
	}

}
