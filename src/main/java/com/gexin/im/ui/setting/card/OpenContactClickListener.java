package com.gexin.im.ui.setting.card;

import android.view.View;

import im.gexin.talk.contact.VCard;
import im.gexin.talk.contact2.UserProfileStore;

/**
 * Opens the ContactCard page for this row's number. The ContactCard is created once and kept on
 * the activity.
 */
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
		if (this.owner.activity.friendCardPage == null) {
			this.owner.activity.friendCardPage = new ContactCard(this.owner.activity);
			this.owner.activity.friendCardPage.createView(owner.activity);
		}

		// Without a profile the page does not switch. Instead the progress dialog is created only
		// if it is absent, relying on showProgress to set it, and shown only if it is not already
		// showing.
		if (contact == null) {
			if (this.owner.activity.friendCardPage.progressDialog == null) {
				this.owner.activity.friendCardPage.showProgress();
			}

			if (!this.owner.activity.friendCardPage.progressDialog.isShowing()) {
				this.owner.activity.friendCardPage.progressDialog.show();
			}

		} else {
			this.owner.activity.friendCardPage.currentContact = contact;
			this.owner.activity.friendCardPage.setUserId(this.friendId);
			this.owner.activity.switchPage(153, 155);
		}
	}
}
