/*
 * Starts a mention of the selected conversation addressed to the weibo helper. It closes the popup
 * and looks up the helper's conversation by its number. Without one, it fills the new-message page
 * with the mention text and adds the helper as a recipient tag. With one, it animates into the
 * chat page, opens that conversation and puts the mention into its input box.
 */
package com.gexin.im.ui.chats;

import android.view.View;
import android.view.View.OnClickListener;

import com.gexin.im.R;
import com.gexin.im.ui.DialogHelper;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.ResourceHolder;

class WriteWeiboListener implements OnClickListener {

	final ShowPopupListener parent;

	WriteWeiboListener(ShowPopupListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		parent.menu.host.popupWindow.dismiss();
		Conversation conversation = ContactDirectory.getInstance().getContactByPhone(
				ResourceHolder.resources.getString(R.string.weibo_helper_no));
		if (conversation == null) {
			// The mention is built from the selected item's display name and key, not the
			// helper's; only the target page differs between branches.
			parent.menu.host.host.activity.newMsgPage.setPendingText(DialogHelper.buildMentionPrefix(
					parent.menu.selectedConversation.getDisplayName(),
					parent.menu.selectedConversation.getKey()));
			parent.menu.host.host.activity.switchPage(2, 27);
			parent.menu.host.host.activity.newMsgPage.addContactTag(
					ResourceHolder.resources.getString(R.string.weibo_helper_no),
					ResourceHolder.resources.getString(R.string.weibo_helper));
		} else {
			// Same animation pair as OpenChatListener: the list body exits left while the chat
			// page enters from the right.
			parent.menu.host.host.bodyLayout.startAnimation(AnimationFactory.exitLeft());
			parent.menu.host.host.activity.chatContentsPage.rootLayout.startAnimation(AnimationFactory.enterRight());
			parent.menu.host.host.activity.setConversation(conversation);
			parent.menu.host.host.activity.switchPage(2, 131);
			// The text is set after switchPage, so it goes into the input of the conversation just
			// opened.
			parent.menu.host.host.activity.chatContentsPage.inputEdit.setText(DialogHelper.buildMentionPrefix(
					parent.menu.selectedConversation.getDisplayName(),
					parent.menu.selectedConversation.getKey()));
		}
	}

}
