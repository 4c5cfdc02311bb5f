/*
 * Empties both of the picker's selection lists whenever its dialog closes, by any route, so the
 * next showing starts with nothing selected.
 */
package com.gexin.im.ui.chatcontents;

import android.content.DialogInterface;

class ClearSelectionOnDismissListener implements android.content.DialogInterface.OnDismissListener
{

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		this.picker.selectedContacts.clear();
		this.picker.selectedIds.clear();
	}

	ClearSelectionOnDismissListener(ContactPickerDialog p)
	{
		super();
		this.picker = p;
	}

	final ContactPickerDialog picker;
}
