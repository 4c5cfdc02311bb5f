/*
 * Handles the dial row: it closes the dialog and opens the call page with the span's number as its
 * input.
 */
package com.gexin.im.ui.chatcontents;

import android.app.Dialog;
import android.view.View;

class DialClickListener implements View.OnClickListener {
	final LinkSpan span;
	final Dialog dialog;
	
	DialClickListener(LinkSpan span, Dialog dialog) {
		this.span = span;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
		
		span.owner.page.activity.switchPage(131, 1);
		span.owner.page.activity.callPage.setInput(span.url);
	}
}
