/*
 * Forwards any click on its view to the page's message menu, passing the clicked view along.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

class PageClickListener implements View.OnClickListener {

	final ChatContentsPage page;

	PageClickListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.showMessageMenu(v);
	}	
}
