/*
 * Share action of a message popup: it closes the popup and opens a system chooser for an
 * ACTION_SEND intent carrying the message's uuid text as text/plain.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Intent;
import android.view.View;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class ShareClickListener implements View.OnClickListener {
	final ChatItemView owner;

	ShareClickListener(ChatItemView owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.adapter.popupWindow.dismiss();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// Kind 2 messages open no chooser; kind 6 appends the preview when present.
		if (owner.message.getKind() != 2) {
			sendIntent.setType("text/plain");
			String chars = owner.message.getUuid();
			if (owner.message.getKind() == 6) {
				if (owner.message.getPreview() != null) {
					chars += owner.message.getPreview();
				}
			}
			sendIntent.putExtra(Intent.EXTRA_TEXT, chars);
			owner.adapter.page.activity.startActivity(Intent.createChooser(
					sendIntent, ResourceHolder.resources.getString(R.string.share)));
		}
	}
}
