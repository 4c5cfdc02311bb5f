/*
 * When the avatar popup closes, resets the top bar background and the arrow image to their down
 * drawables.
 */
package com.gexin.im.ui.chatcontents;

import android.widget.PopupWindow;

import com.gexin.im.R;

class MenuDismissListener implements PopupWindow.OnDismissListener {

	final ChatContentsPage page;

	MenuDismissListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onDismiss() {
		this.page.photoBackground.setBackgroundResource(R.drawable.avatar_topbar);
		this.page.avatarArrow.setImageResource(R.drawable.avatar_topbar_down);
	}
}
