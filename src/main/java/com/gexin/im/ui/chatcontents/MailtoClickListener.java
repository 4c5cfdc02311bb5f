/*
 * Handles the mail row: it closes the dialog and lets the user pick an app to write to the span's
 * address.
 */
package com.gexin.im.ui.chatcontents;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class MailtoClickListener implements View.OnClickListener {
	final LinkSpan span;
	final Dialog dialog;
	
	MailtoClickListener(LinkSpan span, Dialog dialog) {
		this.span = span;
		this.dialog = dialog;
	}
	
	public void onClick(View v) {
		dialog.dismiss();
		
		Uri uri = Uri.parse("mailto:".concat(span.url));
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		span.owner.page.activity.startActivity(Intent.createChooser(intent,
				ResourceHolder.resources.getString(R.string.menu_mailto)));
	}
}
