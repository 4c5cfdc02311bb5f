package com.gexin.im.ui.contacts;

import android.view.View;

/**
 * Refreshes the settings page first, then switches from page 48 to 104.
 */
class SearchRefreshClickListener implements View.OnClickListener {
	private final ContactsPage owner;

	SearchRefreshClickListener(ContactsPage owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		this.owner.activity.settingsPage.refreshLoginState();
		this.owner.activity.switchPage(48, 104);
	}

}
