/*
 * Call button of the chat-item popup: it closes the popup, then either shows a no-number toast or
 * opens the dial page with the number filled in.
 */
package com.gexin.im.ui.chats;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class CallPhoneListener implements OnClickListener {

	final ShowPopupListener parent;
	/**
	 * The number is captured when the popup is built; ShowPopupListener passes the dial number,
	 * already swapped to the support line for the helper key.
	 */
	final String phone;

	CallPhoneListener(ShowPopupListener parent, String phone) {
		this.parent = parent;
		this.phone = phone;
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed first on both paths, so the toast also appears with the popup
		// gone.
		parent.menu.host.popupWindow.dismiss();
		if (phone == null || "".equals(phone)) {
			Toast.makeText(parent.menu.host.context, ResourceHolder.resources.getString(R.string.context_menu_no_phone),
					Toast.LENGTH_SHORT).show();
		} else {
			parent.menu.host.host.activity.switchPage(2, 1);
			parent.menu.host.host.activity.callPage.setInput(phone);
		}
	}

}
