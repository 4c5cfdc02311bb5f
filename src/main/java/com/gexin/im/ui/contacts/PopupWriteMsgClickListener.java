/*
 * Write message button in the contact popup. It dismisses the popup and looks up a conversation by
 * phone number. Without one it opens the new-message page tagged with the number and name;
 * otherwise it starts the slide animations, sets the conversation on the activity and switches
 * pages. It follows the same steps as menu item 1 of ContactMenuItemListener.
 */
package com.gexin.im.ui.contacts;

import android.view.View;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactDirectory;

import com.gexin.im.ui.chats.AnimationFactory;

class PopupWriteMsgClickListener implements View.OnClickListener {

	final String phoneNum;
	final String name;
	ContactPopupClickListener parent;
	PopupWriteMsgClickListener(ContactPopupClickListener pop,String phone,String nam){
		parent = pop;
		phoneNum = phone;
		name = nam;
	}
	public void onClick(View v) {
		this.parent.owner.letterPopup.dismiss();
		Conversation conversation = ContactDirectory.getInstance()
				.getContactByPhone(phoneNum);
		if (conversation == null) {
			this.parent.owner.activity.switchPage(48, 27);
			this.parent.owner.activity.newMsgPage.addContactTag(phoneNum, name);
			return;
		}
		this.parent.owner.activity.contactsPage.rootView
				.startAnimation(AnimationFactory.slideInFromLeft());
		this.parent.owner.activity.contactsPage.rootView
				.startAnimation(AnimationFactory.slideOutToRight());
		this.parent.owner.activity.chatContentsPage.getIndicatorView()
				.startAnimation(AnimationFactory.slideInFromRight());
		this.parent.owner.activity.chatContentsPage.getIndicatorView()
				.startAnimation(AnimationFactory.slideOutToLeft());
		this.parent.owner.activity.setConversation(conversation);
		this.parent.owner.activity.switchPage(48, 131);
	}

}
