/*
 * Handles one popup option bound to a single address. The activity's friend card page or phone
 * card page is built on first use, given the address, and then switched to.
 */
package com.gexin.im.ui.chats;

import android.view.View;

import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.im.ui.setting.card.NativeCardView;

import tina.core.contact.AvatarLoader;

/**
 * Same flow as SelectOptionClickListener: the popup closes, then hasContact decides which panel
 * shows the address.
 */
class AlternateSelectOptionClickListener implements View.OnClickListener {
	final ShowPopupListener owner;
	final String address;
	
	AlternateSelectOptionClickListener(ShowPopupListener owner, String address) {
		this.owner = owner;
		this.address = address;
	}

	@Override
	public void onClick(View view) {
		this.owner.menu.host.popupWindow.dismiss();
		if (AvatarLoader.getInstance().hasContact(this.owner.menu.host.context, this.address)) {
			// Each page is created once and cached on the activity. createView runs right after
			// construction, so a cached page is never used before its view exists.
			if (this.owner.menu.host.host.activity.friendCardPage == null) {
				this.owner.menu.host.host.activity.friendCardPage = new ChatSettingPanel(this.owner.menu.host.host.activity);
				this.owner.menu.host.host.activity.friendCardPage.createView(
						this.owner.menu.host.host.activity);
			}
			// On later clicks the cached panel is reused, and setFriendId replaces the address it
			// showed before.
			this.owner.menu.host.host.activity.friendCardPage
					.setFriendId(this.address);
			// The second argument selects the target: 153 is passed here and 156 in the phone
			// branch.
			this.owner.menu.host.host.activity.switchPage(2, 153);
		} else {
			if (this.owner.menu.host.host.activity.phoneCardPage == null) {
				this.owner.menu.host.host.activity.phoneCardPage = new NativeCardView(
						this.owner.menu.host.host.activity);
				this.owner.menu.host.host.activity.phoneCardPage
						.createView(this.owner.menu.host.host.activity);
			}
			// The native card receives the raw address as its phone number.
			this.owner.menu.host.host.activity.phoneCardPage.setPhoneNumber(this.address);
			this.owner.menu.host.host.activity.switchPage(2, 156);
		}
	}
}
