/*
 * Closes the settingsPopup held by the DialogHelper passed in at construction.
 */
package com.gexin.im.ui;

import android.view.View;

class DismissSettingsGuideListener implements View.OnClickListener {
	final DialogHelper owner;
	
	DismissSettingsGuideListener(DialogHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.settingsPopup.dismiss();
	}
}
