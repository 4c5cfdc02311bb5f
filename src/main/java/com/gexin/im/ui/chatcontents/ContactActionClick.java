package com.gexin.im.ui.chatcontents;

import android.view.View;

import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.im.ui.setting.card.NativeCardView;
import tina.core.contact.AvatarLoader;

/**
 * Opens the contact's card from the avatar menu. Registered numbers go to the chat settings panel
 * and others to the native card view.
 */
class ContactActionClick implements View.OnClickListener {

	final ChatContentsPage page;

	ContactActionClick(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		ChatContentsPage page = this.page;
		// The menu is dismissed first, so it closes even when the number is null or empty and
		// nothing else happens.
		page.avatarMenuWindow.dismiss();
		ChatContentsPage page2 = this.page;
		if (null != page2.currentConversation.getKey()
				&& !"".equals(page2.currentConversation.getKey())) {
			ChatContentsPage page3 = this.page;
			boolean flag = AvatarLoader.getInstance().hasContact(page3.activity, page3.currentConversation.getKey());
			ChatContentsPage page4;
			if (flag) {
				page4 = this.page;
				// The panel is built and initialised once per activity and then reused. Later
				// clicks only change its number.
				if (null == page4.activity.friendCardPage) {
					ChatContentsPage page5 = this.page;
					page5.activity.friendCardPage = new ChatSettingPanel(page5.activity);
					ChatContentsPage page6 = this.page;
					page6.activity.friendCardPage.createView(page6.activity);
				}
				ChatContentsPage page7 = this.page;
				ChatSettingPanel chatsettingpanel = page7.activity.friendCardPage;
				ChatContentsPage page8 = this.page;
				// The number is set before the page is shown, so the panel never appears with the
				// previous contact's number.
				chatsettingpanel.setFriendId(page8.currentConversation.getKey());
				ChatContentsPage page9 = this.page;
				page9.activity.switchPage(131, 153);
				return;
			} else {
				page4 = this.page;
				// Same lazy, one-time creation as the settings panel, but for numbers that are not
				// registered.
				if (null == page4.activity.phoneCardPage) {
					ChatContentsPage page10 = this.page;
					page10.activity.phoneCardPage = new NativeCardView(page10.activity);
					ChatContentsPage page11 = this.page;
					page11.activity.phoneCardPage.createView(page11.activity);
				}
				ChatContentsPage page12 = this.page;
				NativeCardView nativecardview = page12.activity.phoneCardPage;
				ChatContentsPage page13 = this.page;
				nativecardview.setPhoneNumber(page13.currentConversation.getKey());
				ChatContentsPage page14 = this.page;
				page14.activity.switchPage(131, 156);
				return;
			}
		} else {
			return;
		}
	}
}
