/*
 * Closes the image dialog held by the given MessageAdapter when the view is tapped.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

class DialogDismissClick implements View.OnClickListener {

	final MessageAdapter dialog;

	DialogDismissClick(MessageAdapter dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.imageDialog.dismiss();
	}
}
