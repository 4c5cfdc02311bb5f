package com.gexin.im.ui.chats;

import android.view.View;

import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.im.ui.setting.card.NativeCardView;

import tina.core.contact.AvatarLoader;

/**
 * Same flow as SelectOptionClickListener: the dialog closes, then checkMatch decides which panel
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
		this.owner.menu.host.dialog.dismiss();
		if (AvatarLoader.getLoader().checkMatch(this.owner.menu.host.listLayout, this.address)) {
			// The panel is built once and reused. Later clicks only replace the phone number
			// before opening the page.
			if (this.owner.menu.host.panel.activity.chatSettingPanel == null) {
				this.owner.menu.host.panel.activity.chatSettingPanel = new ChatSettingPanel(this.owner.menu.host.panel.activity);
				this.owner.menu.host.panel.activity.chatSettingPanel.createView(
						this.owner.menu.host.panel.activity);
			}
			this.owner.menu.host.panel.activity.chatSettingPanel
					.setPhoneNumber(this.address);
			this.owner.menu.host.panel.activity.openPage(2, 153);
		} else {
			if (this.owner.menu.host.panel.activity.nativeCard == null) {
				this.owner.menu.host.panel.activity.nativeCard = new NativeCardView(
						this.owner.menu.host.panel.activity);
				this.owner.menu.host.panel.activity.nativeCard
						.createView(this.owner.menu.host.panel.activity);
			}
			this.owner.menu.host.panel.activity.nativeCard.setPhoneNumber(this.address);
			this.owner.menu.host.panel.activity.openPage(2, 156);
		}
	}
}
