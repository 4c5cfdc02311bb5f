/*
 * Attached to the popup's outer row: a tap there closes the popup window, and the null and
 * isShowing checks make early or repeated taps harmless.
 */
package com.gexin.im.ui.chats;

import android.view.View;
import android.view.View.OnClickListener;

class DismissPopupListener implements OnClickListener {
	final ShowPopupListener parent;

	DismissPopupListener(ShowPopupListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		if (parent.menu.host.popupWindow != null && parent.menu.host.popupWindow.isShowing()) {
			parent.menu.host.popupWindow.dismiss();
		}
	}
}
