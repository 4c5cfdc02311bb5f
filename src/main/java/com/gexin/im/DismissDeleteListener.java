/*
 * Closes the delete dialog without clearing anything; ClearCallLogListener dismisses it after
 * clearing.
 */
package com.gexin.im;

import android.view.View;

class DismissDeleteListener implements View.OnClickListener
{
	final GexinMainActivity activity;
	
	DismissDeleteListener(GexinMainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) 
	{
		activity.deleteDialog.dismiss();
	}
}
