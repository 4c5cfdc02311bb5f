/*
 * Closes the guideSevenPopup held by the DialogHelper passed in at construction.
 */
package com.gexin.im.ui;

import android.view.View;

class DismissLeftGuideListener implements View.OnClickListener {
	final DialogHelper owner;
	
	DismissLeftGuideListener(DialogHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.guideSevenPopup.dismiss();
	}
}
