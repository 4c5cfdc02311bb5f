/*
 * Closes the contact picker dialog when its cancel button is tapped.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

class CancelButtonClickListener implements android.view.View.OnClickListener
{

	public void onClick(View v)
	{
		this.picker.dialog.dismiss();
	}

	CancelButtonClickListener(ContactPickerDialog p)
	{
		super();
		this.picker = p;
	}

	final ContactPickerDialog picker;
}
