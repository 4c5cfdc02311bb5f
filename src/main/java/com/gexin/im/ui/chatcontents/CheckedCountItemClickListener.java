/*
 * Keeps the resend button label in step with the list's checked rows by recounting the checked ids
 * after each item click.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;
import android.widget.AdapterView;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

import java.text.MessageFormat;

class CheckedCountItemClickListener implements AdapterView.OnItemClickListener {
	final ChatItemView owner;

	CheckedCountItemClickListener(ChatItemView owner) {
		this.owner = owner;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The count is the first argument to MessageFormat, so three checked rows put 3 into the
		// re_send pattern's first placeholder.
		owner.resendButton.setText(MessageFormat.format(ResourceHolder.resources
				.getString(R.string.re_send), owner.adapter.listView
				.getCheckItemIds().length));
	}
}
