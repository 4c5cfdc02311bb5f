/*
 * Click handler that places a phone call to its stored number by starting an ACTION_CALL intent
 * from the card's activity.
 */
package com.gexin.im.ui.setting.card;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

class CallClickListener implements View.OnClickListener {
	final ContactCard owner;
	final String phone;

	CallClickListener(ContactCard owner, String phone) {
		this.owner = owner;
		this.phone = phone;
	}

	@Override
	public void onClick(View view) {
		// the helper number is dialled through the support line
		String phoneNo = phone;
		if (ResourceHolder.resources.getString(R.string.helper_no).equals(
				phoneNo)) {
			phoneNo = ResourceHolder.resources.getString(R.string.support_tel);
		}

		// ACTION_CALL needs the CALL_PHONE permission; without it startActivity throws
		// SecurityException, which is only printed, so the tap does nothing.
		try {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + phoneNo));
			owner.activity.startActivity(intent);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
