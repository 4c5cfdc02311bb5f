/*
 * Opens the online card for the number behind a phone row's detail arrow. loadProfile(friendId,
 * true) fetches the profile, and the activity's ContactCard page is created once if absent. A
 * profile found is handed to that page before switching to it; a null profile keeps the current
 * page and only shows the page's progress dialog.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

import im.gexin.talk.contact.VCard;
import im.gexin.talk.contact2.UserProfileStore;

class OpenContactClickListener implements View.OnClickListener {
	final ChatSettingPanel owner;
	final String friendId;

	OpenContactClickListener(ChatSettingPanel owner, String friendId) {
		this.owner = owner;
		this.friendId = friendId;
	}

	@Override
	public void onClick(View v) {
		
		VCard contact = UserProfileStore.getInstance().loadProfile(friendId, true);
		if (this.owner.activity.onlineCardPage == null) {
			this.owner.activity.onlineCardPage = new ContactCard(this.owner.activity);
			this.owner.activity.onlineCardPage.createView(owner.activity);
		}

		// showProgress runs only when no dialog exists yet, and the dialog is shown only when it
		// is not already showing.
		if (contact == null) {
			if (this.owner.activity.onlineCardPage.progressDialog == null) {
				this.owner.activity.onlineCardPage.showProgress();
			}

			if (!this.owner.activity.onlineCardPage.progressDialog.isShowing()) {
				this.owner.activity.onlineCardPage.progressDialog.show();
			}

		} else {
			this.owner.activity.onlineCardPage.currentContact = contact;
			this.owner.activity.onlineCardPage.setUserId(this.friendId);
			this.owner.activity.switchPage(153, 155);
		}
	}
}
