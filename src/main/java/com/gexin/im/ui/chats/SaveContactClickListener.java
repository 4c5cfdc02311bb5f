/*
 * Shows the card for the selected conversation's key after closing menu.popupDialog. The key goes
 * to the chat settings panel when AvatarLoader knows it as a contact, and to the native card view
 * otherwise. Both pages live on the activity, are built on first use and reused afterwards, and an
 * empty key skips everything.
 */
package com.gexin.im.ui.chats;

import android.view.View;
import android.view.View.OnClickListener;

import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.im.ui.setting.card.NativeCardView;

import tina.core.contact.AvatarLoader;

class SaveContactClickListener implements OnClickListener {

	final ChatListController menu;

	SaveContactClickListener(ChatListController menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		menu.popupDialog.dismiss();
		if (!"".equals(menu.selectedConversation.getKey())) {
			if (AvatarLoader.getInstance().hasContact(menu.host.context, menu.selectedConversation.getKey())) {
				// The panel and its view are built only when absent; later calls reuse it and just
				// set the new friend id.
				if (menu.host.host.activity.friendCardPage == null && menu.host.host.activity.friendCardPage == null) {
					menu.host.host.activity.friendCardPage = new ChatSettingPanel(menu.host.host.activity);
					menu.host.host.activity.friendCardPage.createView(menu.host.host.activity);
				}
				menu.host.host.activity.friendCardPage.setFriendId(menu.selectedConversation.getKey());
				menu.host.host.activity.switchPage(2, 153);
			} else {
				// The native card is likewise built once and then only receives the new phone
				// number.
				if (menu.host.host.activity.phoneCardPage == null && menu.host.host.activity.phoneCardPage == null) {
					menu.host.host.activity.phoneCardPage = new NativeCardView(menu.host.host.activity);
					menu.host.host.activity.phoneCardPage.createView(menu.host.host.activity);
				}
				menu.host.host.activity.phoneCardPage.setPhoneNumber(menu.selectedConversation.getKey());
				menu.host.host.activity.switchPage(2, 156);
			}
		}
	}
}
