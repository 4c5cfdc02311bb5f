/*
 * Cancel button of the blacklist confirmation dialog: it only closes menu.spareDialog and leaves
 * the blacklist unchanged.
 */
package com.gexin.im.ui.chats;

import android.view.View;
import android.view.View.OnClickListener;

class BlacklistCancelListener implements OnClickListener {

	final MenuItemClickListener parent;

	BlacklistCancelListener(MenuItemClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		parent.menu.spareDialog.dismiss();
	}

}
