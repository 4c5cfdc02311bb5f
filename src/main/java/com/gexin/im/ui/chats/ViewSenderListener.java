/*
 * Closes the popup, then opens the receiver picker with true, where ViewReceiverListener passes
 * false.
 */
package com.gexin.im.ui.chats;

import android.view.View;
import android.view.View.OnClickListener;

class ViewSenderListener implements OnClickListener {

	final ShowPopupListener parent;

	ViewSenderListener(ShowPopupListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		parent.menu.host.popupWindow.dismiss();
		parent.menu.showReceiverPicker(true);
	}

}
