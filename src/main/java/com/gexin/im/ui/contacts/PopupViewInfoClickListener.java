/*
 * View info button in the contact popup: it dismisses the popup and creates the friend card panel
 * on first use. It then sets the contact's phone number as the friend id and switches pages, as
 * menu item 2 of ContactMenuItemListener does with its name field.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

import com.gexin.im.ui.setting.card.ChatSettingPanel;

class PopupViewInfoClickListener implements View.OnClickListener {

	final String phoneNum;
	ContactPopupClickListener parent;
	PopupViewInfoClickListener(ContactPopupClickListener pop,String phone){
		this.parent = pop;
		this.phoneNum = phone;
	}
	public void onClick(View v) {
		this.parent.owner.letterPopup.dismiss();
		if ((this.parent.owner.activity.friendCardPage == null)
				&& (this.parent.owner.activity.friendCardPage == null)) {
			this.parent.owner.activity.friendCardPage = new ChatSettingPanel(
					this.parent.owner.activity);
			this.parent.owner.activity.friendCardPage.createView(this.parent.owner.activity);
		}
		this.parent.owner.activity.friendCardPage.setFriendId(phoneNum);
		this.parent.owner.activity.switchPage(48, 153);
	}

}
