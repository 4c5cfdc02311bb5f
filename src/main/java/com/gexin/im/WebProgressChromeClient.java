package com.gexin.im;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's loading progress in the activity's progress bar, hidden once loading is done.
 */
class WebProgressChromeClient extends WebChromeClient
{
	final GexinWebViewActivity activity;

	WebProgressChromeClient(GexinWebViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		activity.progressBar.setProgress(newProgress);
		activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
	}
}
