// Stand-in for the Weibo sign-in SDK's error of the sign-in page (com.weibo.sdk.android.i).
package com.weibo.sdk.android;

public class i extends Exception {
	public i(String message) {
		super(message);
	}
}
