/*
 * Closes the about dialog held by the DialogHelper passed in at construction.
 */
package com.gexin.im.ui;

import android.view.View;

class DismissAboutDialogListener implements View.OnClickListener {
	final DialogHelper owner;
	
	DismissAboutDialogListener(DialogHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.aboutDialog.dismiss();
	}
}
