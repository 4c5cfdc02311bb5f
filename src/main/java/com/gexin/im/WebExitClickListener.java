package com.gexin.im;

import android.os.Bundle;
import android.view.View;

/**
 * Exit button of the web page: leaves at once, whatever history the page has, and tells the
 * service with command 34.
 */
class WebExitClickListener implements View.OnClickListener
{
	final GexinWebViewActivity activity;

	WebExitClickListener(GexinWebViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", 34);
		activity.broadcastBundle(bundle);
		activity.finish();
	}
}
