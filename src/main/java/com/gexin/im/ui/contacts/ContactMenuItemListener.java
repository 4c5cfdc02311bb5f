/*
 * Acts on the context menu for a contact inside a group, choosing the action by item index 0 to 3;
 * any other index does nothing. Index 0 calls the phone number, 1 opens an existing conversation
 * or a new message, 2 opens the friend card page, and 3 asks for confirmation before removing the
 * contact from the group. All navigation goes through the activity reached via parent.owner, and
 * the long-pressed contact comes from parent.searchInfo.
 */
package com.gexin.im.ui.contacts;

import android.view.View;
import android.widget.Toast;

import com.gexin.groupselect.MenuItemListener;
import com.gexin.im.R;
import com.gexin.im.ui.PopupDialogs;
import com.gexin.im.ui.chats.AnimationFactory;
import com.gexin.im.ui.setting.card.ChatSettingPanel;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;

class ContactMenuItemListener implements MenuItemListener {
	final ContactLongClickListener parent;
	final String name;
	final String phoneNum;

	ContactMenuItemListener(ContactLongClickListener l, String phone, String personName) {
		parent = l;
		phoneNum = phone;
		name = personName;
	}

	@Override
	public void onItemSelected(View v, int itemIndex) {
		switch (itemIndex) {
		default:
			return;

		case 0:
			// A null or empty number shows a short toast instead of switching pages.
			if (phoneNum != null && !"".equals(phoneNum)) {
				this.parent.owner.activity.switchPage(48, 1);

				this.parent.owner.activity.callPage.setInput(phoneNum);
				return;
			} else {
				Toast.makeText(this.parent.owner.activity,
						ResourceHolder.resources.getString(R.string.context_menu_no_phone),
						Toast.LENGTH_SHORT).show();
				return;
			}
		case 1:
			Conversation conversation = ContactDirectory.getInstance()
					.getContactByPhone(name);
			// With no existing conversation, the new-message page opens with a tag built from name
			// and the contact's display name.
			if (conversation == null) {
				this.parent.owner.activity.switchPage(48, 27);

				this.parent.owner.activity.newMsgPage.addContactTag(name, this.parent.searchInfo.name);
				return;
			} else {
				// The slide animations on both pages are started before the conversation is set
				// and the page is switched.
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
				return;
			}
		case 2:
			// The friend card panel is created and its view built only on first use; later
			// selections reuse it with a new friend id.
			if ((this.parent.owner.activity.friendCardPage == null)
					&& (this.parent.owner.activity.friendCardPage == null)) {
				this.parent.owner.activity.friendCardPage = new ChatSettingPanel(
						this.parent.owner.activity);
				this.parent.owner.activity.friendCardPage.createView(this.parent.owner.activity);
			}
			this.parent.owner.activity.friendCardPage.setFriendId(name);
			this.parent.owner.activity.switchPage(48, 153);
			return;
		case 3:
			// The dialog is stored in the adapter's pendingDialog so that the confirm and cancel
			// listeners passed here can dismiss it.
			this.parent.owner.pendingDialog = PopupDialogs.buildConfirmDialog(this.parent.owner.activity,
					this.parent.searchInfo.name,
					ResourceHolder.resources.getString(R.string.confirm_to_remove_from_group),
					new ConfirmRemoveClickListener(this),
					new CancelDialogClickListener(this));

			this.parent.owner.pendingDialog.show();
		}
	}
}
