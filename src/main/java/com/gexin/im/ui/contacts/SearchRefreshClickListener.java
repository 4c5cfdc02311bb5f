package com.gexin.im.ui.contacts;

import android.view.View;

/**
 * Refreshes the add-contacts button first, then sends command 48/104 to the activity.
 */
class SearchRefreshClickListener implements View.OnClickListener {
	private final ContactsPage owner;

	SearchRefreshClickListener(ContactsPage owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		this.owner.activity.addContactsButton.refresh();
		this.owner.activity.sendCommand(48, 104);
	}

}
