/*
 * Cancel button of the delete confirmation: it only closes menu.host.dialog, so no delete command
 * is broadcast.
 */
package com.gexin.im.ui.chats;

import android.view.View;
import android.view.View.OnClickListener;

class DeleteCancelListener implements OnClickListener {

	final MenuItemClickListener parent;

	DeleteCancelListener(MenuItemClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		parent.menu.host.dialog.dismiss();
	}

}
