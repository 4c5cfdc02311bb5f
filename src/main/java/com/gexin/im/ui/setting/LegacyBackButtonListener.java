/*
 * Legacy back-button handler: switches to page 160 with a fixed 2, whereas InvitePage's handler
 * peeks the id.
 */
package com.gexin.im.ui.setting;

import android.view.View;

class LegacyBackButtonListener implements View.OnClickListener {
	final InvitePageLegacy owner;

	LegacyBackButtonListener(InvitePageLegacy owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.mainActivity.switchPage(160, 2);
	}
}
