/*
 * Builds and shows the small popup of action buttons beside a tapped chat list item. It reads
 * menu.selectedConversation and creates a row of up to three buttons with ids 1, 2 and 3, laid out
 * left to right. Their labels and listeners depend on account type, blocked state and online
 * state. The views are stored on menu and the PopupWindow on menu.host, so each child listener,
 * which gets this object as parent, can reach and dismiss them through parent.menu. The popup
 * opens below or above the item depending on whether the item counts as first visible.
 */
package com.gexin.im.ui.chats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;
import tina.core.contact.AvatarLoader;

import java.text.MessageFormat;

class ShowPopupListener implements OnClickListener {

	final ChatListController menu;

	ShowPopupListener(ChatListController menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View view) {
		// Nothing is shown when no conversation is selected or when flag bit 4 is set.
		if (menu.selectedConversation != null && !menu.selectedConversation.hasFlagBit(4)) {
			boolean isOfficialAccount = menu.selectedConversation.hasFlagBit(3);
			menu.blacklistRow = new RelativeLayout(menu.host.context);
			String phone = menu.selectedConversation.getKey();
			// An empty or whitespace-only key ends here with no popup shown.
			if (phone == null || "".equals(phone.trim())) {
				return;
			}
			// helper号码，呼叫客服号码
			String dialPhone = phone;
			// Only the number dialed by CallPhoneListener changes for the helper key; the chat and
			// card listeners still receive the raw key.
			if (ResourceHolder.resources.getString(R.string.helper_no).equals(phone)) {
				dialPhone = ResourceHolder.resources.getString(R.string.support_tel);
			}
			menu.deleteRow = new RelativeLayout(menu.host.context);

			// Taps on the outer row, outside the buttons, close the popup.
			menu.blacklistRow.setOnClickListener(new DismissPopupListener(this));

			boolean hasConversationStr = menu.selectedConversation.isBlocked();

			menu.blacklistButton = new Button(menu.host.context);
			// The ids let RIGHT_OF chain the buttons: the second sits right of id 1 and the third
			// right of id 2.
			menu.blacklistButton.setId(1);
			menu.blacklistButton.setTextColor(0xFFFFFFFF);
			LayoutParams pBlacklistRow = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// -1 equals RelativeLayout.TRUE, which switches the rule on.
			pBlacklistRow.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			menu.blacklistButton.setLayoutParams(pBlacklistRow);
			menu.deleteRow.addView(menu.blacklistButton);
			menu.deleteButton = new Button(menu.host.context);
			menu.deleteButton.setId(2);
			menu.deleteButton.setTextColor(0xFFFFFFFF);
			LayoutParams pDeleteRow = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			pDeleteRow.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			pDeleteRow.addRule(RelativeLayout.RIGHT_OF, 1);
			menu.deleteButton.setLayoutParams(pDeleteRow);
			menu.deleteRow.addView(menu.deleteButton);

			menu.spareButton = new Button(menu.host.context);
			menu.spareButton.setId(3);
			menu.spareButton.setTextColor(0xFFFFFFFF);

			// NOTE 设置UI
			if (isOfficialAccount) {
				menu.blacklistButton.setText(ResourceHolder.resources
						.getString(menu.selectedConversation.getKey().equals(
								ResourceHolder.resources.getString(R.string.weibo_helper_no)) ? R.string.write_weibo
								: R.string.write_private_letter));
				menu.blacklistButton.setOnClickListener(new OpenChatListener(this, phone));
				// MessageFormat fills R.string.at with an empty first argument and, as the second,
				// the app name for the weibo helper or the ta string for others.
				menu.deleteButton.setText(MessageFormat.format(
						ResourceHolder.resources.getString(R.string.at),
						"",
						ResourceHolder.resources.getString(menu.selectedConversation.getKey().equals(
								ResourceHolder.resources.getString(R.string.weibo_helper_no)) ? R.string.app_name
								: R.string.ta)));
				menu.deleteButton.setOnClickListener(new WriteWeiboListener(this));
				menu.spareButton.setVisibility(View.GONE);
			} else {
				menu.blacklistButton.setText(ResourceHolder.resources.getString(R.string.menu_call));
				// A blocked conversation gets sender and receiver viewers instead of call and
				// contact actions, and no third button.
				if (hasConversationStr) {
					menu.blacklistButton.setOnClickListener(new ViewSenderListener(this));
					menu.deleteButton
							.setText(ResourceHolder.resources.getString(R.string.view_receiver));
					menu.deleteButton.setOnClickListener(new ViewReceiverListener(this));
					menu.spareButton.setVisibility(View.GONE);
				} else {
					menu.blacklistButton.setOnClickListener(new CallPhoneListener(this, dialPhone));
					// A non-empty key unknown to AvatarLoader offers saving the contact; a known
					// or empty key offers viewing its info.
					if (menu.selectedConversation.getKey() != null
							&& !"".equals(menu.selectedConversation.getKey())
							&& !AvatarLoader.getInstance().hasContact(menu.host.context,
									menu.selectedConversation.getKey())) {
						menu.deleteButton.setText(ResourceHolder.resources.getString(R.string.menu_save_contact));
						menu.deleteButton.setOnClickListener(new AlternateSelectOptionClickListener(this, phone));
					} else {
						menu.deleteButton.setText(ResourceHolder.resources.getString(R.string.menu_view_info));
						menu.deleteButton.setOnClickListener(new SelectOptionClickListener(this, phone));
					}
					// Third button: with flag bit 2 set it appears only while the conversation is
					// offline; without the bit it always appears as an invite. The same listener
					// is attached even when the button is hidden.
					if (menu.selectedConversation.hasFlagBit(2)) {
						if (!menu.selectedConversation.isOnline()) {
							menu.spareButton.setVisibility(View.VISIBLE);
							menu.spareButton.setText(ResourceHolder.resources.getString(R.string.take_him_online));
						} else {
							menu.spareButton.setVisibility(View.GONE);
						}
					} else {
						menu.spareButton.setVisibility(View.VISIBLE);
						menu.spareButton.setText(ResourceHolder.resources.getString(R.string.gexin_invite));
					}
					menu.spareButton.setOnClickListener(new SendOnlineInviteClickListener(this));
				}
			}
			LayoutParams pSpareButton = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			pSpareButton.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			pSpareButton.addRule(RelativeLayout.RIGHT_OF, 2);
			menu.spareButton.setLayoutParams(pSpareButton);
			menu.deleteRow.addView(menu.spareButton);
			menu.blacklistRow.addView(menu.deleteRow);
			// A focusable window with a background drawable closes on an outside touch or the back
			// key.
			menu.host.popupWindow = new PopupWindow(menu.blacklistRow, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			menu.host.popupWindow.setFocusable(true);
			menu.host.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			menu.deleteRow.setLayoutParams(p);

			// The second button takes click_show_2 exactly when the third button is visible:
			// non-official, not blocked, and either flag bit 2 clear or offline. Otherwise it ends
			// the visible row and shares click_show_left_3 with the third.
			if (!isOfficialAccount && !hasConversationStr
					&& (!menu.selectedConversation.hasFlagBit(2) || !menu.selectedConversation.isOnline())) {
				menu.deleteButton.setBackgroundResource(R.drawable.click_show_2);
			} else {
				menu.deleteButton.setBackgroundResource(R.drawable.click_show_left_3);
			}
			menu.spareButton.setBackgroundResource(R.drawable.click_show_left_3);
			// indexOf gives -1 if the conversation has left the list, and isItemFirstVisible receives that
			// -1.
			int index = menu.host.items.indexOf(menu.selectedConversation);
			boolean topHalf = menu.host.host.isItemFirstVisible(index);
			// First-visible items get the default animation (-1) and a y offset of -20. Others
			// shift up by 1.5 item heights; for example, a 60 px item gives an offset of -90.
			if (topHalf) {// up half
				menu.host.popupWindow.setAnimationStyle(-1);
				menu.blacklistButton.setBackgroundResource(R.drawable.click_show_left_up_1);
				menu.host.popupWindow.showAsDropDown(view, 0, -20);
			} else {
				menu.host.popupWindow.setAnimationStyle(R.style.Animation_popUpDown_Left);
				menu.blacklistButton.setBackgroundResource(R.drawable.click_show_left_down_1);
				menu.host.popupWindow.showAsDropDown(view, 0, (int) (-1.5 * menu.itemLayout.getHeight()));
			}
			// update() applies the settings made above to the window that is already showing.
			menu.host.popupWindow.update();
		}
	}

}
