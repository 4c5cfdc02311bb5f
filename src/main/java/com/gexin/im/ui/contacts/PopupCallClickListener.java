/*
 * Call button in the contact popup: it dismisses the popup, then opens the call page with the
 * number filled in. A null or empty number shows a toast instead. The number is the one chosen by
 * ContactPopupClickListener, possibly the support number.
 */
package com.gexin.im.ui.contacts;

import android.view.View;
import android.widget.Toast;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

class PopupCallClickListener implements View.OnClickListener {
	ContactPopupClickListener parent;
	String phoneNum;
	PopupCallClickListener(ContactPopupClickListener pop,String phone){
		parent  = pop;
		phoneNum = phone;
	}
	public void onClick(View v) {
		this.parent.owner.letterPopup.dismiss();

		if ((phoneNum == null) || ("".equals(phoneNum))) {
			Toast.makeText(this.parent.owner.activity,
					ResourceHolder.resources.getString(R.string.context_menu_no_phone),
					Toast.LENGTH_SHORT).show();
			return;
		}
		this.parent.owner.activity.switchPage(48, 1);
		this.parent.owner.activity.callPage.setInput(phoneNum);
	}
}
