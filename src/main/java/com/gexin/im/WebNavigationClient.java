package com.gexin.im;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside the activity's web view instead of handing them to a browser.
 */
class WebNavigationClient extends WebViewClient
{
	final GexinWebViewActivity activity;

	WebNavigationClient(GexinWebViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);
		return true;
	}
}
