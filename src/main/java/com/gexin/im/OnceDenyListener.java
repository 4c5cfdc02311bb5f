/*
 * Submits a one-time deny for this request id and shuts IoService down. It then dismisses the
 * dialog and calls showNext, so remaining queued requests still appear one by one.
 */
package com.gexin.im;

import android.view.View;

import im.gexin.talk.sms.PermissionChoice;
import im.gexin.talk.sms.PermissionTask;
import tina.core.io.IoService;

class OnceDenyListener implements View.OnClickListener
{
	final SendSmsDialogActivity activity;
	final int requestId;
	
	OnceDenyListener(SendSmsDialogActivity activity, int requestId)
	{
		this.activity = activity;
		this.requestId = requestId;
	}
	@Override
	public void onClick(View v) 
	{
		IoService.getInstance().submit(new PermissionTask(requestId, PermissionChoice.ONCE_DENY));
		IoService.getInstance().shutdown();
		activity.dialog.dismiss();
		activity.showNext();		
	}
}
