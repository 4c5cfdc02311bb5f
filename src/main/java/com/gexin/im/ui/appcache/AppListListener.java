/*
 * Callback that delivers the server's app list together with its modification time.
 */
package com.gexin.im.ui.appcache;

import java.util.ArrayList;

public interface AppListListener {
	void onAppList(long modifyTime, ArrayList apps); //如果应用列表没有更新，则apps为null
}
