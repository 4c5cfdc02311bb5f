// Stand-in for the Weibo sign-in SDK's auth listener (com.weibo.sdk.android.d): a() cancelled,
// a(Bundle) signed in, a(h)/a(i) failed.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface d {
	void a();

	void a(Bundle values);

	void a(h e);

	void a(i e);
}
