/*
 * Back finishes the message dialog activity and is consumed by returning true; any other key
 * returns false for default handling.
 */
package com.gexin.im;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DismissKeyListener implements DialogInterface.OnKeyListener
{
	final MrReceiveMsgDialogActivity activity;
	
	DismissKeyListener(MrReceiveMsgDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			activity.finish();
			return true;
		}
		return false;
	}
}
