/*
 * Handles the blacklist page's back button by asking the activity to switch pages, passing 165 and
 * the id from peekPageId().
 */
package com.gexin.im.ui.setting;

import android.view.View;

class BlacklistBackListener implements View.OnClickListener {
	BlacklistBackListener(BlacklistPage page_) {
		page = page_;
	}

	final BlacklistPage page;

	@Override
	public void onClick(View v) {
		page.activity.switchPage(165, page.activity
				.peekPageId());
	}
}
