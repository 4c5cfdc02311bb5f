/*
 * Dismisses the message dialog and starts the activity's contentIntent; the queue and the activity
 * stay as they are.
 */
package com.gexin.im;

import android.view.View;

class OpenContentListener implements View.OnClickListener
{
	final MrReceiveMsgDialogActivity activity;
	
	OpenContentListener(MrReceiveMsgDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) 
	{
		activity.dialog.dismiss();
		activity.startActivity(activity.contentIntent);		
	}
}
