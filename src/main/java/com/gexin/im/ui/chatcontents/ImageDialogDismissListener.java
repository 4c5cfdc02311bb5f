/*
 * Dismiss listener tied to a ChatItemView; its onDismiss does nothing, so closing the dialog runs
 * no extra code.
 */
package com.gexin.im.ui.chatcontents;

import android.content.DialogInterface;

class ImageDialogDismissListener implements DialogInterface.OnDismissListener{
	final ChatItemView owner;

	ImageDialogDismissListener(ChatItemView view) {
		owner = view;
	}

	public void onDismiss(DialogInterface dialog) {
	}
}
