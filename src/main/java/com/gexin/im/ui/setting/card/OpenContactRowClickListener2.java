/*
 * Opens the online card when an extra phone row is tapped whose conversation has flag bit 2 set.
 * It fetches the profile with loadProfile(friendId, true) and creates the activity's ContactCard
 * page once, then either hands over the profile and switches pages or shows the progress dialog.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

import im.gexin.talk.contact.VCard;
import im.gexin.talk.contact2.UserProfileStore;

class OpenContactRowClickListener2 implements View.OnClickListener {
	final ChatSettingPanel owner;
	final String friendId;

	OpenContactRowClickListener2(ChatSettingPanel owner, String friendId) {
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
		// A null profile keeps the current page; the dialog is created only when absent and shown
		// only when it is not already showing.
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
