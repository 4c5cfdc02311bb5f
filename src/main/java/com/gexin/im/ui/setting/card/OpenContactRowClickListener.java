/*
 * Opens the online card when an extra phone row is tapped that has no conversation but is listed
 * in ContactRegistry. It takes the same steps as the detail arrow's listener: fetch the profile,
 * create the ContactCard page once, then either hand over the profile and switch pages or show the
 * progress dialog.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

import im.gexin.talk.contact.VCard;
import im.gexin.talk.contact2.UserProfileStore;

class OpenContactRowClickListener implements View.OnClickListener {
	final ChatSettingPanel owner;
	final String friendId;

	OpenContactRowClickListener(ChatSettingPanel owner, String friendId) {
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
		// With no profile, no page switch happens; the progress dialog is created only if absent
		// and shown only if it is not already showing.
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
