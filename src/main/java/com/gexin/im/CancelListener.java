/*
 * Dismisses the message dialog, empties the static pendingMessages queue and finishes the
 * activity, so nothing further shows.
 */
package com.gexin.im;

import android.view.View;

class CancelListener implements View.OnClickListener
{
	final MrReceiveMsgDialogActivity activity;
	
	CancelListener(MrReceiveMsgDialogActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) 
	{
		activity.dialog.dismiss();
		MrReceiveMsgDialogActivity.pendingMessages.clear();
		activity.finish();	
	}
}
