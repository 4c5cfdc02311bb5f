package com.gexin.im.ui.chats;

import android.view.View;
import android.view.View.OnClickListener;

import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.im.ui.setting.card.NativeCardView;

import tina.core.contact.AvatarLoader;

/**
 * Same handling as SaveContactClickListener: a known contact opens the settings panel, any other
 * key opens the card view.
 */
class SaveContactAltClickListener implements OnClickListener {

	final ChatListController menu;

	SaveContactAltClickListener(ChatListController menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		// Closes the dialog before the key check, so an empty key only dismisses it.
		menu.popupDialog.dismiss();
		if (!"".equals(menu.selectedConversation.getKey())) {
			if (AvatarLoader.getInstance().isContact(menu.host.context, menu.selectedConversation.getKey())) {
				if (menu.host.adapter.activity.chatSettingPanel == null && menu.host.adapter.activity.chatSettingPanel == null) {
					menu.host.adapter.activity.chatSettingPanel = new ChatSettingPanel(menu.host.adapter.activity);
					menu.host.adapter.activity.chatSettingPanel.attach(menu.host.adapter.activity);
				}
				menu.host.adapter.activity.chatSettingPanel.bindPhone(menu.selectedConversation.getKey());
				menu.host.adapter.activity.trackEvent(2, 153);
			} else {
				// The card view is created lazily and reused once it is attached.
				if (menu.host.adapter.activity.nativeCardView == null && menu.host.adapter.activity.nativeCardView == null) {
					menu.host.adapter.activity.nativeCardView = new NativeCardView(menu.host.adapter.activity);
					menu.host.adapter.activity.nativeCardView.attach(menu.host.adapter.activity);
				}
				menu.host.adapter.activity.nativeCardView.setPhoneNumber(menu.selectedConversation.getKey());
				menu.host.adapter.activity.trackEvent(2, 156);
			}
		}
	}
}
