package com.gexin.im.ui.appcache;

class AppListNotifyRunnable implements Runnable {
	final AppListLoadCallback callback;
	
	AppListNotifyRunnable(AppListLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		//通知刷新应用列表数据
		callback.adapter.notifyDataSetChanged();
	}
	
}
