/*
 * Consumes the Search key by returning true; every other key, Back included, returns false for
 * default handling.
 */
package com.gexin.im;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SmsKeyListener implements DialogInterface.OnKeyListener
{
	final SendSmsDialogActivity activity;
	
	SmsKeyListener(SendSmsDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		else
			return false;
	}
}
