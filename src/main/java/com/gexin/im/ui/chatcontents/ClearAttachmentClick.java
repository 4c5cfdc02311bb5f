/*
 * Drops every pending attachment, hides the attachment bar and closes the message menu.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

import com.gexin.im.R;

class ClearAttachmentClick implements View.OnClickListener {

	final ChatContentsPage page;

	ClearAttachmentClick(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		this.page.msgMenuWindow.dismiss();
		this.page.pendingBundles.clear();
		this.page.mmsBottomLayout.setVisibility(View.GONE);
		// With no typed text left there is nothing to send, so the voice button replaces the send
		// button, with the free or non-free background chosen by freeMode.
		if (0 == this.page.inputEdit.getText().length()) {
			this.page.sendButton.setVisibility(View.GONE);
			this.page.talkSendButton.setVisibility(View.VISIBLE);
			boolean flag = this.page.freeMode;
			int i = R.drawable.talksend_btn_no_free;
			if (flag) {
				i = R.drawable.talksend_btn_free;
			}
			this.page.talkSendButton.setBackgroundResource(i);
		}
	}
}
