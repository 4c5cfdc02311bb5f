/*
 * Handles the visit row: it closes the dialog and opens the span's url with a VIEW intent.
 */
package com.gexin.im.ui.chatcontents;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class VisitClickListener implements View.OnClickListener {
	final LinkSpan span;
	final Dialog dialog;
	
	VisitClickListener(LinkSpan span, Dialog dialog) {
		this.span = span;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
		
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		if (!span.url.startsWith("http")) {
			span.url = "http://" + span.url;
		}
		intent.setData(Uri.parse(span.url));
		span.owner.page.activity.startActivity(intent);
	}
}
