/*
 * Handles the call settings back button by asking the activity to switch pages, passing 166 and
 * the id from peekPageId().
 */
package com.gexin.im.ui.setting;

import android.view.View;

class CallManagerBackListener implements View.OnClickListener {
	CallManagerBackListener(CallManagerPage page_) {
		page = page_;
	}
	
	final CallManagerPage page;
	
	@Override
	public void onClick(View v) {
		page.activity.switchPage(166, page.activity
				.peekPageId());
	}
}
