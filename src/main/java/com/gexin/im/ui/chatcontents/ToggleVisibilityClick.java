package com.gexin.im.ui.chatcontents;

import android.view.View;

/**
 * Shows the free-mode dialog, then shows freeIcon only when isFlagged() is 0.
 */
class ToggleVisibilityClick implements View.OnClickListener {

	final ChatContentsPage page;

	ToggleVisibilityClick(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		ChatContentsPage page = this.page;
		page.showFreeShowDialog();
		ChatContentsPage page2 = this.page;
		page2.currentConversation.isFavorite();
		ChatContentsPage page3 = this.page;
		if (0 == page3.currentConversation.isFlagged()) {
			ChatContentsPage page4 = this.page;
			page4.freeIcon.setVisibility(0);
		} else {
			ChatContentsPage page1 = this.page;
			page1.freeIcon.setVisibility(8);
		}
	}
}
