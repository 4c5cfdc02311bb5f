/*
 * Opens the chat screen from the popup. It closes the popup and starts the slide-out and slide-in
 * animations. It then either hands the conversation to the activity, or, when none is found,
 * queries the directory by key and shows a progress dialog.
 */
package com.gexin.im.ui.chats;

import android.view.View;
import android.view.View.OnClickListener;

import im.gexin.talk.contact2.ContactDirectory;

class OpenChatListener implements OnClickListener {

	final ShowPopupListener parent;
	final String phone;

	OpenChatListener(ShowPopupListener parent, String phone) {
		this.parent = parent;
		this.phone = phone;
	}

	@Override
	public void onClick(View v) {
		parent.menu.host.popupWindow.dismiss();
		parent.menu.host.host.bodyLayout.startAnimation(AnimationFactory.exitLeft());
		parent.menu.host.host.activity.chatContentsPage.rootLayout.startAnimation(AnimationFactory.enterRight());
		// A selected item is replaced by the directory's entry for the phone, which may be null
		// and then leads to the progress branch.
		if (parent.menu.selectedConversation.selected) {
			parent.menu.selectedConversation = ContactDirectory.getInstance().getContactByPhone(phone);
		}

		// A null conversation means no directory entry was found, so the lazily created progress
		// dialog is shown instead of switching pages.
		if (parent.menu.selectedConversation == null) {
			ContactDirectory.getInstance().getContactByKey(phone);
			if (parent.menu.host.host.progressDialog == null) {
				parent.menu.host.host.createProgressDialog();
			}
			parent.menu.host.host.progressDialog.show();
		} else {
			parent.menu.host.host.activity.setConversation(parent.menu.selectedConversation);
			parent.menu.host.host.activity.switchPage(2, 131);
		}
	}

}
