/*
 * Opens a profile page for the current conversation from the avatar menu. The saved-contact card
 * is used when AvatarLoader knows the key, and the phone-number card otherwise. Each card page is
 * created once, stored on the activity and reused on later clicks.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.im.ui.setting.card.NativeCardView;
import tina.core.contact.AvatarLoader;

class ContactActionListener implements View.OnClickListener {

	final ChatContentsPage page;

	ContactActionListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		// The menu is dismissed before the key check, so a null or empty key still closes the menu
		// and then does nothing.
		page.avatarMenuWindow.dismiss();
		if (page.currentConversation.getKey() == null || "".equals(page.currentConversation.getKey())) {
			return;
		}
		if (AvatarLoader.getInstance().hasContact(page.activity, page.currentConversation.getKey())) {
			// createView must run once before setFriendId, which is why both happen only on first
			// construction.
			if (page.activity.friendCardPage == null) {
				page.activity.friendCardPage = new ChatSettingPanel(page.activity);
				page.activity.friendCardPage.createView(page.activity);
			}
			page.activity.friendCardPage.setFriendId(page.currentConversation.getKey());
			page.activity.switchPage(131, 153);
		} else {
			if (page.activity.phoneCardPage == null) {
				page.activity.phoneCardPage = new NativeCardView(page.activity);
				page.activity.phoneCardPage.createView(page.activity);
			}
			page.activity.phoneCardPage.setPhoneNumber(page.currentConversation.getKey());
			page.activity.switchPage(131, 156);
		}
	}
}
