/*
 * On any dismissal of the dialog, sets the main activity's pendingRedirect flag, then calls
 * initSettingsPage with null.
 */
package com.gexin.im;

import android.content.DialogInterface;

class DismissRedirectListener implements DialogInterface.OnDismissListener
{
	final GexinMainActivity activity;
	
	DismissRedirectListener(GexinMainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		activity.pendingRedirect = true;
		activity.initSettingsPage(null);	
	}
}
