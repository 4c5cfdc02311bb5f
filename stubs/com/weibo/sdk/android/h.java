// Stand-in for the Weibo sign-in SDK's error of a failed sign-in (com.weibo.sdk.android.h).
package com.weibo.sdk.android;

public class h extends Exception {
	public h(String message) {
		super(message);
	}
}
