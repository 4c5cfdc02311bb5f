/*
 * Closes the add-number dialog when its cancel button is clicked, without adding the entered text
 * to the blacklist.
 */
package com.gexin.im.ui.setting;

import android.app.Dialog;
import android.view.View;

class CancelDialogListener implements View.OnClickListener {
	CancelDialogListener(BlacklistPage page_, Dialog dialog_) {
		page = page_;
		dialog = dialog_;
	}
	
	final BlacklistPage page;
	final Dialog dialog;

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
