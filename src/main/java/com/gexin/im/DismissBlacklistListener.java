/*
 * Closes the blacklist dialog without blocking anyone; BlockContactListener is the blocking
 * counterpart.
 */
package com.gexin.im;

import android.view.View;

class DismissBlacklistListener implements View.OnClickListener
{
	final GexinMainActivity activity;
	
	DismissBlacklistListener(GexinMainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) 
	{
		activity.blacklistDialog.dismiss();
	}
}
