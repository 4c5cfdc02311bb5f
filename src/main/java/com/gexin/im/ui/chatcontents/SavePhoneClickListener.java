package com.gexin.im.ui.chatcontents;

import android.app.Dialog;
import android.view.View;

import com.gexin.im.ui.setting.card.NativeCardPage;

class SavePhoneClickListener implements View.OnClickListener {
	final LinkSpan span;
	final Dialog dialog;

	SavePhoneClickListener(LinkSpan span, Dialog dialog) {
		this.span = span;
		this.dialog = dialog;
	}

	/**
	 * The dialog closes, then the new-contact page (157) opens with url as its phone number. The
	 * page is created on first use and reused.
	 */
	public void onClick(View v) {
		dialog.dismiss();
		if (span.owner.page.activity.contactEditPage == null) {
			span.owner.page.activity.contactEditPage = new NativeCardPage(span.owner.page.activity);
			span.owner.page.activity.contactEditPage.createView(span.owner.page.activity);
		}
		span.owner.page.activity.contactEditPage.setPhone(span.url);
		span.owner.page.activity.switchPage(131, 157);
	}
}
