/*
 * Closes the invite dialog without changing the input.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

class DismissInviteClickListener implements View.OnClickListener {

	final ChatContentsPage page;

	DismissInviteClickListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.inviteDialog.dismiss();
	}
}
