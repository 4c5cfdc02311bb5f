/*
 * On click, submits a one-time deny PermissionTask for a fixed request id and shuts IoService
 * down. It then finishes the SMS dialog activity and dismisses its dialog.
 */
package com.gexin.im;

import android.view.View;

import im.gexin.talk.sms.PermissionChoice;
import im.gexin.talk.sms.PermissionTask;
import tina.core.io.IoService;

class RefuseListener implements View.OnClickListener
{
	final SendSmsDialogActivity activity;
	
	RefuseListener(SendSmsDialogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) 
	{
		IoService.getInstance().submit(new PermissionTask(-832213, PermissionChoice.ONCE_DENY));
		IoService.getInstance().shutdown();
		
		activity.finish();
		activity.dialog.dismiss();		
	}
	
}
