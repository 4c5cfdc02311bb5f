/*
 * Receives fetched app details and moves the detail-page refresh to the activity's UI thread. It
 * does not read the delivered AppDetail, because the page reloads it itself.
 */
package com.gexin.im.ui.appcache;

class AppDetailLoadCallback implements AppInfoListener {
	final AppItemClickListener clickListener;
	
	AppDetailLoadCallback(AppItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onAppInfo(AppDetail appinfo) {
		clickListener.adapter.activity.runOnUiThread(new AppDetailNotifyRunnable(this));
	}
}
