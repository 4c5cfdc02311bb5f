// Stand-in for the Weibo sign-in SDK's access token (com.weibo.sdk.android.a_2): the token and
// its expiry; a() tells whether it is still valid, d() gives the expiry in milliseconds.
package com.weibo.sdk.android;

public class a_2 {
	private final String token;
	private long expiresTime;

	public a_2(String token, String expiresIn) {
		this.token = token;
		try {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		} catch (NumberFormatException e) {
			expiresTime = 0L;
		}
	}

	public String getToken() {
		return token;
	}

	public boolean a() {
		return token != null && token.length() > 0 && expiresTime > System.currentTimeMillis();
	}

	public long d() {
		return expiresTime;
	}
}
