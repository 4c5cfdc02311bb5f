/*
 * Back-button click handler: switches the owning page's activity to page 158, passing peekPageId's
 * current result.
 */
package com.gexin.im.ui.setting;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
	final InvitePage owner;

	BackButtonListener(InvitePage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.mainActivity.switchPage(158,
				owner.mainActivity.peekPageId());
	}
}
