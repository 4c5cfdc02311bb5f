/*
 * Closes the adapter's popup menu on tap, checking first that it exists and is showing, so a tap
 * with no open menu does nothing.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

class DismissPopupClickListener implements View.OnClickListener {
	final ChatItemView owner;

	DismissPopupClickListener(ChatItemView view) {
		owner = view;
	}

	public void onClick(View v) {
		if (owner.adapter.popupWindow != null) {
			if (owner.adapter.popupWindow.isShowing()) {
				owner.adapter.popupWindow.dismiss();
			}	
		}
	}
}
