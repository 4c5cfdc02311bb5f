/*
 * Closes the register dialog and broadcasts command 18 through the static
 * GexinMainActivity.instance. It then shows progressDialog, creating it first if it is null.
 */
package com.gexin.im;

import android.os.Bundle;
import android.view.View;

class RegisterConfirmListener implements View.OnClickListener
{
	final GexinMainActivity activity;
	
	RegisterConfirmListener(GexinMainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) 
	{
		activity.registerDialog.dismiss();
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", 18);
		GexinMainActivity.instance.sendBundleBroadcast(bundle);
		if (activity.progressDialog == null)
			activity.createUpdateProgress();
		activity.progressDialog.show();		
	}
}
