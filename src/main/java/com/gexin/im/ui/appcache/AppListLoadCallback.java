package com.gexin.im.ui.appcache;

import java.util.ArrayList;

class AppListLoadCallback implements AppListListener {
	final AppListAdapter adapter;
	
	AppListLoadCallback(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onAppList(long modifyTime, ArrayList apps) {
		// The adapter's data is replaced on the UI thread, just before the list is notified.
		adapter.activity.runOnUiThread(new AppListNotifyRunnable(this, modifyTime, apps));
	}

}
