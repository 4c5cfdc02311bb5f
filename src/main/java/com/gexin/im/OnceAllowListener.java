/*
 * Submits a one-time allow for this request id and shuts IoService down. It then dismisses the
 * dialog and calls showNext; unlike AlwaysAllowListener, it leaves the pending queues alone.
 */
package com.gexin.im;

import android.view.View;

import im.gexin.talk.sms.PermissionChoice;
import im.gexin.talk.sms.PermissionTask;
import tina.core.io.IoService;

class OnceAllowListener implements View.OnClickListener
{
	final SendSmsDialogActivity activity;
	final int requestId;
	
	OnceAllowListener(SendSmsDialogActivity activity, int requestId)
	{
		this.activity = activity;
		this.requestId = requestId;
	}
	@Override
	public void onClick(View v) 
	{
		IoService.getInstance().submit(new PermissionTask(requestId, PermissionChoice.ONCE_ALLOW));
		IoService.getInstance().shutdown();
		activity.dialog.dismiss();
		activity.showNext();
	}
}
