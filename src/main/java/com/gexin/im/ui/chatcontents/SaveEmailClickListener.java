package com.gexin.im.ui.chatcontents;

import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

class SaveEmailClickListener implements View.OnClickListener {
	final LinkSpan span;
	final Dialog dialog;

	SaveEmailClickListener(LinkSpan span, Dialog dialog) {
		this.span = span;
		this.dialog = dialog;
	}

	/**
	 * The dialog closes, then the phone's new-contact screen opens with url filled in as the
	 * e-mail address.
	 */
	public void onClick(View v) {
		dialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, span.url);
		span.owner.page.activity.startActivity(intent);
	}
}
