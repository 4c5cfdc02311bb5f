/*
 * Closes the page's mmsDialog on tap; nothing else on the page changes.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

class DismissClick implements View.OnClickListener {

	final ChatContentsPage page;

	DismissClick(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.mmsDialog.dismiss();
	}
}
