/*
 * Closes the adapter's popup and shows the message details for the owning chat item.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final ChatItemView owner;
	
	DismissClickListener(ChatItemView owner) {
		this.owner = owner;
	}
	
	public void onClick(View v) {
		owner.adapter.popupWindow.dismiss();
		owner.adapter.page.showMessageInfo(owner.message);
	}
}
