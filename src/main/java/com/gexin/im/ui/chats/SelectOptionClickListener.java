/*
 * Menu option click handler tied to one address. The activity keeps a friend card page and a phone
 * card page, each created on first use and reused later. The chosen page receives the address, and
 * the activity switches to it.
 */
package com.gexin.im.ui.chats;

import android.view.View;

import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.im.ui.setting.card.NativeCardView;

import tina.core.contact.AvatarLoader;

/**
 * Menu option for one address. It closes the dialog, then opens the chat setting panel when
 * hasContact accepts the address, otherwise the native card.
 */
class SelectOptionClickListener implements View.OnClickListener {
	final ShowPopupListener owner;
	final String address;
	
	SelectOptionClickListener(ShowPopupListener owner, String address) {
		this.owner = owner;
		this.address = address;
	}

	@Override
	public void onClick(View view) {
		this.owner.menu.host.popupWindow.dismiss();
		// hasContact uses the popup host's context. The popup is dismissed before this check, so
		// it is already gone when the page switch happens.
		if (AvatarLoader.getInstance().hasContact(this.owner.menu.host.context, this.address)) {
			// createView runs right after construction, so a cached page is never used before its
			// view is built.
			if (this.owner.menu.host.host.activity.friendCardPage == null) {
				this.owner.menu.host.host.activity.friendCardPage = new ChatSettingPanel(this.owner.menu.host.host.activity);
				this.owner.menu.host.host.activity.friendCardPage.createView(this.owner.menu.host.host.activity);
			}
			this.owner.menu.host.host.activity.friendCardPage.setFriendId(this.address);
			// 153 goes with the chat setting panel, and 156 goes with the native card in the other
			// branch.
			this.owner.menu.host.host.activity.switchPage(2, 153);
		} else {
			if (this.owner.menu.host.host.activity.phoneCardPage == null) {
				this.owner.menu.host.host.activity.phoneCardPage = new NativeCardView(
						this.owner.menu.host.host.activity);
				this.owner.menu.host.host.activity.phoneCardPage
						.createView(this.owner.menu.host.host.activity);
			}
			this.owner.menu.host.host.activity.phoneCardPage
					.setPhoneNumber(this.address);
			this.owner.menu.host.host.activity.switchPage(2, 156);
		}
	}
}
