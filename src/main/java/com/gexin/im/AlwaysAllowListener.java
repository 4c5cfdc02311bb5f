/*
 * On click, submits an always-allow choice for this request, shuts IoService down and closes the
 * activity.
 */
package com.gexin.im;

import android.view.View;

import im.gexin.talk.sms.PermissionChoice;
import im.gexin.talk.sms.PermissionTask;
import tina.core.io.IoService;

class AlwaysAllowListener implements View.OnClickListener
{
	final SendSmsDialogActivity activity;
	final int requestId;
	
	AlwaysAllowListener(SendSmsDialogActivity activity, int requestId)
	{
		this.activity = activity;
		this.requestId = requestId;
	}
	@Override
	public void onClick(View v) {
		IoService.getInstance().submit(new PermissionTask(requestId, PermissionChoice.ALWAYS_ALLOW));
		IoService.getInstance().shutdown();
		
		// Emptying both static queues means no later queued request is shown; OnceAllowListener
		// calls showNext instead.
		SendSmsDialogActivity.pendingExtras.clear();
		SendSmsDialogActivity.pendingMsgIds.clear();
		activity.finish();
		activity.dialog.dismiss();
	}
}
