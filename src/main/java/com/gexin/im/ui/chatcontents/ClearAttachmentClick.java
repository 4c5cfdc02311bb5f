package com.gexin.im.ui.chatcontents;

import android.view.View;

import com.gexin.im.R;

/**
 * Drops every pending attachment and hides the attachment bar.
 */
class ClearAttachmentClick implements View.OnClickListener {

	final ChatContentsPage page;

	ClearAttachmentClick(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		ChatContentsPage page = this.page;
		page.msgMenuWindow.dismiss();
		ChatContentsPage page1 = this.page;
		page1.pendingBundles.clear();
		ChatContentsPage page2 = this.page;
		page2.mmsBottomLayout.setVisibility(View.GONE);
		ChatContentsPage page3 = this.page;
		// With no typed text left there is nothing to send, so the voice button replaces the send
		// button. Its background follows freeMode.
		if (0 == page3.inputEdit.getText().length()) {
			ChatContentsPage page4 = this.page;
			page4.sendButton.setVisibility(View.GONE);
			ChatContentsPage page5 = this.page;
			page5.talkSendButton.setVisibility(View.VISIBLE);
			ChatContentsPage page6 = this.page;
			boolean flag = page6.freeMode;
			int i = R.drawable.talksend_btn_no_free;
			if (flag) {
				i = R.drawable.talksend_btn_free;
			}
			page6.talkSendButton.setBackgroundResource(i);
		}
	}
}
