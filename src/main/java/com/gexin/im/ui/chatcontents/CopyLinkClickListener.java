/*
 * Copies the span's url to the clipboard after closing the link dialog, using the older text-only
 * clipboard service.
 */
package com.gexin.im.ui.chatcontents;

import android.app.Dialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

class CopyLinkClickListener implements View.OnClickListener {
	final LinkSpan span;
	final Dialog dialog;
	
	CopyLinkClickListener(LinkSpan span, Dialog dialog) {
		this.span = span;
		this.dialog = dialog;
	}

	/**
	 * The suppression covers android.text.ClipboardManager, which is deprecated.
	 */
	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		dialog.dismiss();
		
		ClipboardManager cm = (ClipboardManager)
				(v.getContext().getSystemService(Context.CLIPBOARD_SERVICE));
		cm.setText(span.url);
	}
}
