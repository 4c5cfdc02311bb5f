/*
 * Shows the sender selection layout on click by calling page.showSenderLayout, which search-result
 * clicks also call.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;

/**
 * 显示发送者选择条的按钮监听器
 */
class SenderClickListener implements View.OnClickListener {
	final NewMsgPage page;

	SenderClickListener(NewMsgPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		this.page.showSenderLayout();
	}
}
