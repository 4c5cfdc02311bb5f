/*
 * Dismisses the avatar menu and shows the key's card. A ChatSettingPanel gets the key as friend id
 * when AvatarLoader finds a matching contact; otherwise a NativeCardView gets it as phone number.
 * Each panel lives on the activity, is created with its view on first use, and is reused
 * afterwards.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.im.ui.setting.card.NativeCardView;
import tina.core.contact.AvatarLoader;

class ContactAddClick implements View.OnClickListener {

	final ChatContentsPage page;

	ContactAddClick(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		this.page.avatarMenuWindow.dismiss();
		// Without a non-empty key neither card can be filled, so the click ends after closing the
		// menu.
		if (null != this.page.currentConversation.getKey()
				&& !"".equals(this.page.currentConversation.getKey())) {
			boolean flag = AvatarLoader.getInstance().hasContact(this.page.activity, this.page.currentConversation.getKey());
			if (flag) {
				if (null == this.page.activity.friendCardPage) {
					this.page.activity.friendCardPage = new ChatSettingPanel(this.page.activity);
					this.page.activity.friendCardPage.createView(this.page.activity);
				}
				ChatSettingPanel chatsettingpanel = this.page.activity.friendCardPage;
				chatsettingpanel.setFriendId(this.page.currentConversation.getKey());
				this.page.activity.switchPage(131, 153);
				return;
			} else {
				if (null == this.page.activity.phoneCardPage) {
					this.page.activity.phoneCardPage = new NativeCardView(this.page.activity);
					this.page.activity.phoneCardPage.createView(this.page.activity);
				}
				NativeCardView nativecardview = this.page.activity.phoneCardPage;
				nativecardview.setPhoneNumber(this.page.currentConversation.getKey());
				this.page.activity.switchPage(131, 156);
				return;
			}
		} else {
			return;
		}
	}
}
