/*
 * Popup-menu action that, after closing the popup, either broadcasts command 15 for the message or
 * hands its content to the new-message page.
 */
package com.gexin.im.ui.chatcontents;

import android.os.Bundle;
import android.view.View;

class MessageActionClickListener implements View.OnClickListener {
	final ChatItemView owner;

	MessageActionClickListener(ChatItemView owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.adapter.popupWindow.dismiss();
		// Kind 3, or any relation other than 1 or 7, takes the forwarding branch: kind 2 passes
		// the whole message, others pass the uuid text (plus preview for kind 6), then switching
		// pages with (131, 27).
		if (owner.message.getKind() != 3 && (owner.message.getRelation() == 1 || owner.message.getRelation() == 7)) {
			Bundle bundle = new Bundle();
			bundle.putInt("cmd", 15);
			bundle.putInt("msgID", owner.message.getSubType());
			bundle.putInt("cID", owner.message.getSource());
			owner.adapter.page.activity.sendBundleBroadcast(bundle);
		} else {
			if (owner.message.getKind() == 2) {
				owner.adapter.page.activity.newMsgPage.setForwardMessage(owner.message);
				owner.adapter.page.activity.switchPage(131, 27);
			} else {
				String chars = owner.message.getUuid();
				if (owner.message.getKind() == 6) {
					if (owner.message.getPreview() != null) {
						chars += owner.message.getPreview();
					}
				}
				owner.adapter.page.activity.newMsgPage.setPendingText(chars);
				owner.adapter.page.activity.switchPage(131, 27);
			}		
		}
	}
}
