/*
 * Callback that receives an app's AppDetail once it is available.
 */
package com.gexin.im.ui.appcache;

public interface AppInfoListener {
	void onAppInfo(AppDetail appInfo);
}
