/*
 * Confirm button of the blacklist dialog. It adds the selected conversation's key to the
 * blacklist, switches the host to page 0, then closes menu.spareDialog.
 */
package com.gexin.im.ui.chats;

import android.view.View;
import android.view.View.OnClickListener;

import im.gexin.talk.contact2.BlacklistManager;

class BlacklistConfirmListener implements OnClickListener {

	final MenuItemClickListener parent;

	BlacklistConfirmListener(MenuItemClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		// The key is read at click time, so it belongs to whatever conversation is selected when
		// the user confirms.
		BlacklistManager.getInstance().addPhone(parent.menu.selectedConversation.getKey());
		parent.menu.host.host.setCurrentPage(0);
		parent.menu.spareDialog.dismiss();
	}

}
