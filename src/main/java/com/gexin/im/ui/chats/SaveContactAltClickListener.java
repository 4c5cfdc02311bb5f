/*
 * Opens a card page for the selected conversation's key. The chat settings card is used when
 * AvatarLoader reports a contact for the key, otherwise the native phone card. Each card page is
 * created and its view built only the first time; after that it is kept on the activity and reused
 * with the new id or number. An empty key only closes menu.popupDialog.
 */
package com.gexin.im.ui.chats;

import android.view.View;
import android.view.View.OnClickListener;

import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.im.ui.setting.card.NativeCardView;

import tina.core.contact.AvatarLoader;

class SaveContactAltClickListener implements OnClickListener {

	final ChatListController menu;

	SaveContactAltClickListener(ChatListController menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		menu.popupDialog.dismiss();
		if (!"".equals(menu.selectedConversation.getKey())) {
			if (AvatarLoader.getInstance().hasContact(menu.host.context, menu.selectedConversation.getKey())) {
				// createView runs only together with a new panel, so later opens just reset the
				// friend id on the existing one.
				if (menu.host.host.activity.friendCardPage == null && menu.host.host.activity.friendCardPage == null) {
					menu.host.host.activity.friendCardPage = new ChatSettingPanel(menu.host.host.activity);
					menu.host.host.activity.friendCardPage.createView(menu.host.host.activity);
				}
				menu.host.host.activity.friendCardPage.setFriendId(menu.selectedConversation.getKey());
				menu.host.host.activity.switchPage(2, 153);
			} else {
				// Same lazy pattern for the phone card: built once, then only the phone number is
				// replaced before switching pages.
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
