/*
 * Copy action of a message's popup menu: it closes the popup and puts the message's uuid text on
 * the clipboard, skipping kind 2 messages entirely.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

class CopyClickListener implements View.OnClickListener {
	final ChatItemView owner;

	CopyClickListener(ChatItemView owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.adapter.popupWindow.dismiss();

		if (owner.message.getKind() != 2) {
			String chars = owner.message.getUuid();
			// For kind 6 the preview is appended only when both parts are non-null; a null uuid
			// copies nothing.
			if (owner.message.getKind() == 6) {
				if (chars != null && owner.message.getPreview() != null) {
					chars += owner.message.getPreview();
				}
			}
			if (chars != null) {
				ClipboardManager clipboard = (ClipboardManager) v.getContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(chars);
			}
		}
	}
}
