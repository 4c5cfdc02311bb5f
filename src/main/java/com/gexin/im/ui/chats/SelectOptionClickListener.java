package com.gexin.im.ui.chats;

import android.view.View;

import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.im.ui.setting.card.NativeCardView;

import tina.core.contact.AvatarLoader;

/**
 * Menu option for one address. It closes the dialog, then opens the chat setting panel when
 * checkMatch accepts the address, otherwise the native card.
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
		this.owner.menu.host.dialog.dismiss();
		if (AvatarLoader.getLoader().checkMatch(this.owner.menu.host.listLayout, this.address)) {
			// Each panel is created and its view built only on first use. The address is set on
			// every click before its page opens.
			if (this.owner.menu.host.panel.activity.chatSettingPanel == null) {
				this.owner.menu.host.panel.activity.chatSettingPanel = new ChatSettingPanel(this.owner.menu.host.panel.activity);
				this.owner.menu.host.panel.activity.chatSettingPanel.createView(this.owner.menu.host.panel.activity);
			}
			this.owner.menu.host.panel.activity.chatSettingPanel.setPhoneNumber(this.address);
			this.owner.menu.host.panel.activity.openPage(2, 153);
		} else {
			if (this.owner.menu.host.panel.activity.nativeCard == null) {
				this.owner.menu.host.panel.activity.nativeCard = new NativeCardView(
						this.owner.menu.host.panel.activity);
				this.owner.menu.host.panel.activity.nativeCard
						.createView(this.owner.menu.host.panel.activity);
			}
			this.owner.menu.host.panel.activity.nativeCard
					.setPhoneNumber(this.address);
			this.owner.menu.host.panel.activity.openPage(2, 156);
		}
	}
}
