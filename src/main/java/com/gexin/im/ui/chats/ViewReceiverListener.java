/*
 * Closes the popup, then opens the receiver picker with false, where ViewSenderListener passes
 * true.
 */
package com.gexin.im.ui.chats;

import android.view.View;
import android.view.View.OnClickListener;

class ViewReceiverListener implements OnClickListener {

	final ShowPopupListener parent;

	ViewReceiverListener(ShowPopupListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		parent.menu.host.popupWindow.dismiss();
		parent.menu.showReceiverPicker(false);
	}

}
