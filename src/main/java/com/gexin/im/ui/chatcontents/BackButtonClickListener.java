/*
 * Closes the contact picker dialog when its back button is tapped.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

class BackButtonClickListener implements android.view.View.OnClickListener
{

	public void onClick(View v)
	{
		this.picker.dialog.dismiss();
	}

	BackButtonClickListener(ContactPickerDialog p)
	{
		super();
		this.picker = p;
	}

	final ContactPickerDialog picker;
}
