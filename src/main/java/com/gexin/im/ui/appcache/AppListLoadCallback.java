package com.gexin.im.ui.appcache;

import java.util.ArrayList;

class AppListLoadCallback implements AppListListener {
	final AppListAdapter adapter;
	
	AppListLoadCallback(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onAppList(long modifyTime, ArrayList apps) {
		if (apps != null) {
			adapter.apps = apps;
			adapter.modifyTime = modifyTime;
		}
		
		adapter.activity.runOnUiThread(new AppListNotifyRunnable(this));
	}

}
