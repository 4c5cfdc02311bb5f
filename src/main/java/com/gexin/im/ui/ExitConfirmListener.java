package com.gexin.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.gexin.im.GexinMainService;

/**
 * Confirm button of the exit dialog: closes it, stops the background service and ends the
 * activity.
 */
class ExitConfirmListener implements View.OnClickListener
{
	final DialogHelper holder;
	final Activity activity;

	ExitConfirmListener(DialogHelper helper, Activity activity)
	{
		this.holder = helper;
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		holder.exitDialog.dismiss();
		activity.stopService(new Intent(activity, GexinMainService.class));
		activity.finish();
	}
}
