// Stand-in for the Weibo sign-in SDK's Weibo (com.weibo.sdk.android): holds the app key and
// redirect URL; there is no Weibo service here.
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo instance;
	public final String appKey;
	public final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo(appKey, redirectUrl);
		}
		return instance;
	}
}
