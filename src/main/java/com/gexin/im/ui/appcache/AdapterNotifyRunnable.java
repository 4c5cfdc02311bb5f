/*
 * Tells the icon callback's list adapter, on the UI thread, that its rows changed.
 */
package com.gexin.im.ui.appcache;

class AdapterNotifyRunnable implements Runnable {
	final AppIconLoadCallback callback;
	
	AdapterNotifyRunnable(AppIconLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.adapter.notifyDataSetChanged();
	}

}
