/*
 * Popup option that sends an invite for the selected conversation. It broadcasts a Bundle through
 * the activity with cmd 3, the conversation id under cID, the conversation key under phone, and
 * the message text under content.
 */
package com.gexin.im.ui.chats;

import android.os.Bundle;
import android.view.View;

import com.gexin.im.R;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;

class SendOnlineInviteClickListener implements View.OnClickListener {
	final ShowPopupListener owner;
	
	SendOnlineInviteClickListener(ShowPopupListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		this.owner.menu.host.popupWindow.dismiss();
		// Only a conversation with flag bit 2 set that is not online gets the take_him_online_text
		// message. Every other case sends BasicDataManager.inviteText, and the two bundles differ
		// only in content.
		if ((this.owner.menu.selectedConversation.hasFlagBit(2))
				&& (!this.owner.menu.selectedConversation.isOnline())) {
			Bundle bundle = new Bundle();
			bundle.putInt("cID", this.owner.menu.selectedConversation.getConversationId());
			bundle.putString("phone", this.owner.menu.selectedConversation.getKey());
			bundle.putString("content", ResourceHolder.resources.getString(R.string.take_him_online_text));
			bundle.putInt("cmd", 3);
			this.owner.menu.host.host.activity.sendBundleBroadcast(bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("cID", this.owner.menu.selectedConversation.getConversationId());
			bundle.putString("phone", this.owner.menu.selectedConversation.getKey());
			bundle.putString("content", BasicDataManager.inviteText);
			bundle.putInt("cmd", 3);
			this.owner.menu.host.host.activity.sendBundleBroadcast(bundle);
		}
	}
}
