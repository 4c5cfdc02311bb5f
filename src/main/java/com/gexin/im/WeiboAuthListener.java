/*
 * Receives the results of Weibo authorization for the main activity. The Bundle callback reads the
 * token fields, shows a success toast and stores a new GexinMainActivity.sinaAuth. The two
 * exception callbacks only show a toast with the error message, and the no-argument callback does
 * nothing.
 */
package com.gexin.im;

import android.os.Bundle;
import android.widget.Toast;

import com.weibo.sdk.android.a.a;

class WeiboAuthListener implements com.weibo.sdk.android.d
{
	final GexinMainActivity activity;

	WeiboAuthListener(final GexinMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void a()
	{

	}

	@Override
	public void a(Bundle values)
	{
		final String accessToken = values.getString("access_token");
		final String expiresIn = values.getString("expires_in");
		final String uid = values.getString("uid");
		final String tokenSecret = values.getString("refresh_token");
		Toast.makeText(activity, "微博授权成功", Toast.LENGTH_LONG).show();

		// sinaAuth is replaced before the check below, so it holds the new value even when a()
		// returns false and no broadcast is sent.
		GexinMainActivity.sinaAuth = new com.weibo.sdk.android.a_2(accessToken, expiresIn);
		if (GexinMainActivity.sinaAuth.a())
		{
			a.a(activity,
					GexinMainActivity.sinaAuth);
			final Bundle data = new Bundle();
			data.putInt("cmd", 16);
			data.putString("appuid", uid);
			data.putString("accessToken", accessToken);
			// The refresh_token value is sent under the key refreshtoken.
			data.putString("refreshtoken", tokenSecret);
			// expires_in is taken from sinaAuth.d(), not the expires_in string read from values.
			data.putLong("expires_in", GexinMainActivity.sinaAuth.d());
			activity.sendBundleBroadcast(data);
		}
	}

	@Override
	public void a(com.weibo.sdk.android.h e)
	{
		Toast.makeText(activity, "微博授权失败 : " + e.getMessage(),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void a(com.weibo.sdk.android.i e)
	{
		Toast.makeText(activity, "微博授权异常 : " + e.getMessage(),
				Toast.LENGTH_LONG).show();
	}
}
