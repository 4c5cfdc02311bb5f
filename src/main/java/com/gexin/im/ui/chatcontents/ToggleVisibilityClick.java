package com.gexin.im.ui.chatcontents;

import android.view.View;

/**
 * Shows the free-mode dialog, counts the view in the read count, then shows freeIcon only while
 * getReadCount() is 0.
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
		page2.currentConversation.incrementReadCount();
		ChatContentsPage page3 = this.page;
		if (0 == page3.currentConversation.getReadCount()) {
			ChatContentsPage page4 = this.page;
			page4.freeIcon.setVisibility(View.VISIBLE);
		} else {
			ChatContentsPage page1 = this.page;
			page1.freeIcon.setVisibility(View.GONE);
		}
	}
}
