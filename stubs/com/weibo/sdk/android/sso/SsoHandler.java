// Stand-in for the Weibo sign-in SDK's SsoHandler (com.weibo.sdk.android.sso): there is no Weibo
// app here, so authorize() only keeps the listener; the result of the sign-in activity, when one
// arrives through authorizeCallBack, goes to it (access_token in the extras: signed in; otherwise
// cancelled).
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.d;

public class SsoHandler {
	private final Activity activity;
	private final Weibo weibo;
	private d listener;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(d listener) {
		this.listener = listener;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (listener == null) {
			return;
		}
		d l = listener;
		listener = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
			l.a(data.getExtras());
		} else {
			l.a();
		}
	}
}
