package com.gexin.im.ui.chatcontents;

import android.view.View;

import com.gexin.im.ui.setting.card.ChatSettingPanel;
import com.gexin.im.ui.setting.card.NativeCardView;
import tina.core.contact.AvatarLoader;

/**
 * Same flow as ContactActionClick. Null or empty numbers only close the menu.
 */
class ContactAddRetryClick implements View.OnClickListener {

	final ChatContentsPage page;

	ContactAddRetryClick(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		ChatContentsPage page = this.page;
		page.avatarMenuWindow.dismiss();
		ChatContentsPage page2 = this.page;
		if (null != page2.currentConversation.getKey()
				&& !"".equals(page2.currentConversation.getKey())) {
			ChatContentsPage page3 = this.page;
			boolean flag = AvatarLoader.getInstance().hasContact(page3.activity, page3.currentConversation.getKey());
			ChatContentsPage page4;
			if (flag) {
				page4 = this.page;
				// The settings panel is created lazily and shared with the other contact clicks.
				if (null == page4.activity.friendCardPage) {
					ChatContentsPage page5 = this.page;
					page5.activity.friendCardPage = new ChatSettingPanel(page5.activity);
					ChatContentsPage page6 = this.page;
					page6.activity.friendCardPage.createView(page6.activity);
				}
				ChatContentsPage page7 = this.page;
				ChatSettingPanel chatsettingpanel = page7.activity.friendCardPage;
				ChatContentsPage page8 = this.page;
				// The number is set before switchPage, so the page opens on the current contact.
				chatsettingpanel.setFriendId(page8.currentConversation.getKey());
				ChatContentsPage page9 = this.page;
				page9.activity.switchPage(131, 153);
				return;
			} else {
				page4 = this.page;
				// The card view is built once for unregistered numbers and reused.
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
