package com.gexin.im.ui.chatcontents;

import android.content.DialogInterface;

class DismissListener2 implements DialogInterface.OnDismissListener{
	final ChatItemView owner;

	DismissListener2(ChatItemView view) {
		owner = view;
	}

	/**
	 * Dismissing the dialog triggers no action.
	 */
	public void onDismiss(DialogInterface dialog) {
	}
}
