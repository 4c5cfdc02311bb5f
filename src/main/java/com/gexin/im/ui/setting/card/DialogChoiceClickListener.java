/*
 * Handles taps on choices in the owner's popup dialog. View id 1 closes the dialog and then adds a
 * phone field, id 3 closes it and adds an email field, and any other id does nothing.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class DialogChoiceClickListener implements android.view.View.OnClickListener
{
	final NativeCardPage owner;
	
	DialogChoiceClickListener(NativeCardPage owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case 1:
			owner.popupDialog.dismiss();
			owner.addPhoneField();
			break;
		case 3:
			owner.popupDialog.dismiss();
			owner.addEmailField();
			break;
		default:;
		}
	}
}
