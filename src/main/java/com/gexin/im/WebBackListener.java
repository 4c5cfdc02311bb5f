/*
 * Back-button handler for the web view screen: it steps back through the page history while there
 * is any, and once there is none it broadcasts a cmd 34 bundle and finishes the activity.
 */
package com.gexin.im;

import android.os.Bundle;
import android.view.View;

class WebBackListener implements View.OnClickListener
{

	final GexinWebViewActivity activity;

	WebBackListener(final GexinWebViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		if (activity.webView.canGoBack())
		{
			activity.webView.goBack();
		}
		else
		{
			final Bundle bundle = new Bundle();
			bundle.putInt("cmd", 34);
			activity.broadcastBundle(bundle);
			activity.finish();
		}
	}
}
