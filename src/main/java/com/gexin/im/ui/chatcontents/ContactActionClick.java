/*
 * Closes the avatar menu and opens a card page for the conversation's key. When AvatarLoader
 * reports the key as a contact, the friend card page gets it as friend id; otherwise the phone
 * card page gets it as phone number. Either page is built once on the activity and then reused.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.im.ui.setting.card.NativeCardView;
import tina.core.contact.AvatarLoader;

class ContactActionClick implements View.OnClickListener {

	final ChatContentsPage page;

	ContactActionClick(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		this.page.avatarMenuWindow.dismiss();
		// A null or empty key returns at once, after the menu has already been dismissed.
		if (null != this.page.currentConversation.getKey()
				&& !"".equals(this.page.currentConversation.getKey())) {
			boolean flag = AvatarLoader.getInstance().hasContact(this.page.activity, this.page.currentConversation.getKey());
			if (flag) {
				if (null == this.page.activity.friendCardPage) {
					this.page.activity.friendCardPage = new ChatSettingPanel(this.page.activity);
					this.page.activity.friendCardPage.createView(this.page.activity);
				}
				ChatSettingPanel chatsettingpanel = this.page.activity.friendCardPage;
				// The friend id is set before the switch, so the page being shown already holds
				// this conversation's key.
				chatsettingpanel.setFriendId(this.page.currentConversation.getKey());
				this.page.activity.switchPage(131, 153);
				return;
			} else {
				if (null == this.page.activity.phoneCardPage) {
					this.page.activity.phoneCardPage = new NativeCardView(this.page.activity);
					this.page.activity.phoneCardPage.createView(this.page.activity);
				}
				NativeCardView nativecardview = this.page.activity.phoneCardPage;
				// As in the contact branch, the number is set before switchPage, so the shown card
				// holds this key.
				nativecardview.setPhoneNumber(this.page.currentConversation.getKey());
				this.page.activity.switchPage(131, 156);
				return;
			}
		} else {
			return;
		}
	}
}
