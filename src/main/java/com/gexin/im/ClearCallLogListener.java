/*
 * After the delete confirmation closes, shows a spinner with the clearing-call-log text and calls
 * callPage.clearCallLogs. The spinner is dismissed as soon as that call returns.
 */
package com.gexin.im;

import android.app.ProgressDialog;
import android.view.View;

import im.gexin.talk.contact2.ResourceHolder;

class ClearCallLogListener implements View.OnClickListener
{
	final GexinMainActivity activity;
	
	ClearCallLogListener(GexinMainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) 
	{
		activity.deleteDialog.dismiss();
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(ResourceHolder.resources.getString(R.string.deling_calllog_menu));
		dialog.setIndeterminate(false);
		dialog.show();
		activity.callPage.clearCallLogs();
		dialog.dismiss();				
	}
}
