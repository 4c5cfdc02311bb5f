// Stand-in for the Weibo sign-in SDK's token keeper (com.weibo.sdk.android.a.a): keeps the token
// in the app's preferences.
package com.weibo.sdk.android.a;

import android.content.Context;

import com.weibo.sdk.android.a_2;

public class a {
	public static void a(Context context, a_2 token) {
		context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).edit()
				.putString("token", token.getToken()).putLong("expiresTime", token.d()).commit();
	}
}
