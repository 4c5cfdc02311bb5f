/*
 * Confirm button of the delete dialog: it broadcasts a command for the selected conversation,
 * closes the dialog and shows the activity's progress dialog.
 */
package com.gexin.im.ui.chats;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

class DeleteConfirmListener implements OnClickListener {

	final MenuItemClickListener parent;

	DeleteConfirmListener(MenuItemClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		// The command code and a one-element id array form the broadcast payload; this class never
		// touches stored data itself.
		b.putInt("cmd", 8);
		b.putIntArray("cIDs", new int[] { parent.menu.selectedConversation.getConversationId() });
		parent.menu.host.host.activity.sendBundleBroadcast(b);
		parent.menu.host.dialog.dismiss();
		// The progress dialog is created lazily on first use, so this null check must come before
		// show().
		if (parent.menu.host.host.activity.progressDialog == null) {
			parent.menu.host.host.activity.createUpdateProgress();
		}
		parent.menu.host.host.activity.progressDialog.show();
	}

}
