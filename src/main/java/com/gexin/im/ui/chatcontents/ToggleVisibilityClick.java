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
		this.page.showFreeShowDialog();
		this.page.currentConversation.incrementReadCount();
		if (0 == this.page.currentConversation.getReadCount()) {
			this.page.freeIcon.setVisibility(View.VISIBLE);
		} else {
			this.page.freeIcon.setVisibility(View.GONE);
		}
	}
}
