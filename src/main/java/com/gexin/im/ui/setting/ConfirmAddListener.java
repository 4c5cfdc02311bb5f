/*
 * Validates the number typed into the add dialog. When it is not blank, closes the dialog and asks
 * BlacklistManager to add it.
 */
package com.gexin.im.ui.setting;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.R;

import im.gexin.talk.contact2.BlacklistManager;
import im.gexin.talk.contact2.ResourceHolder;

class ConfirmAddListener implements View.OnClickListener {
	ConfirmAddListener(BlacklistPage page_, EditText editBox_, RelativeLayout alertBox_, TextView alertText_, Dialog dialog_) {
		page = page_;
		input = editBox_;
		inputLayout = alertBox_;
		hintView = alertText_;
		dialog = dialog_;
	}
	
	final BlacklistPage page;
	final EditText input;
	final RelativeLayout inputLayout;
	final TextView hintView;
	final Dialog dialog;

	@Override
	public void onClick(View v) {
		// Surrounding spaces are trimmed, so input made only of spaces counts as blank.
		String phone = input.getEditableText().toString().trim();
		// On blank input the dialog stays open and the alert row shows the phone_input prompt.
		if (phone == null || phone.equals("")) {
			inputLayout.setVisibility(View.VISIBLE);
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(ResourceHolder.resources
					.getString(R.string.phone_input));
		} else {
			inputLayout.setVisibility(View.VISIBLE);
			hintView.setVisibility(View.GONE);
			dialog.dismiss();
			// The page reloads its list only when addPhone returns true. Otherwise the dialog is
			// already closed and the list stays as it was.
			if (BlacklistManager.getInstance().addPhone(phone)) {
				page.setCurrentPage(0);
			}
		}
	}
}
