package com.gexin.im.ui.chatcontents;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back (KEYCODE_BACK) first takes focus off search, then clears the query; only after
 * that does it fall through to the default dismiss.
 */
class DialogBackKeyListener implements android.content.DialogInterface.OnKeyListener
{

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(this.picker.searchEdit.isFocused())
			{
				this.picker.searchEdit.clearFocus();
				return true;
			}
			if(this.picker.searchEdit.getText() != null && !"".equals(this.picker.searchEdit.getText().toString()))
			{
				this.picker.searchEdit.setText(null);
				return true;
			}
		}
		// Other keys are not consumed.
		return false;
	}

	DialogBackKeyListener(ContactPickerDialog p)
	{
		super();
		this.picker = p;
	}

	final ContactPickerDialog picker;
}
