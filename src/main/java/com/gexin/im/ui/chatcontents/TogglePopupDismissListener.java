/*
 * When the popup closes, puts the page's view and delete buttons back on their default left-side
 * backgrounds.
 */
package com.gexin.im.ui.chatcontents;

import android.widget.PopupWindow;

import com.gexin.im.R;

class TogglePopupDismissListener implements PopupWindow.OnDismissListener {

	final ChatContentsPage page;

	TogglePopupDismissListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onDismiss() {
		this.page.menuViewButton
				.setBackgroundResource(R.drawable.click_show_left_down_1_pressed);
		this.page.menuDeleteButton
				.setBackgroundResource(R.drawable.click_show_left_3);
	}
}
