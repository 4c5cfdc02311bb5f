/*
 * On the UI thread, installs a newly fetched app list and its time in the adapter, then notifies
 * the list.
 */
package com.gexin.im.ui.appcache;

import java.util.ArrayList;

class AppListNotifyRunnable implements Runnable {
	final AppListLoadCallback callback;
	final long modifyTime;
	final ArrayList apps;
	
	AppListNotifyRunnable(AppListLoadCallback callback, long modifyTime, ArrayList apps) {
		this.callback = callback;
		this.modifyTime = modifyTime;
		this.apps = apps;
	}

	@Override
	public void run() {
		// A null list means no update: the current rows and modifyTime stay, but the list is still
		// notified.
		if (apps != null) {
			callback.adapter.apps = apps;
			callback.adapter.modifyTime = modifyTime;
		}
		
		//通知刷新应用列表数据
		callback.adapter.notifyDataSetChanged();
	}
	
}
