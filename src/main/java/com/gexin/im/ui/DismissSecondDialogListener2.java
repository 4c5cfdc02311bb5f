package com.gexin.im.ui;

import android.view.View;

/**
 * Click handler that closes the owner's settingsPopup and does nothing else.
 */
class DismissSecondDialogListener2 implements View.OnClickListener {
	final DialogHelper owner;
	
	DismissSecondDialogListener2(DialogHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.settingsPopup.dismiss();
	}
}
