/*
 * Invalidates the settings page's content layout so that it redraws after the detail page was
 * refreshed.
 */
package com.gexin.im.ui.appcache;

class AppPageInvalidateRunnable implements Runnable {
	final AppDetailNotifyRunnable task;
	
	AppPageInvalidateRunnable(AppDetailNotifyRunnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.listener.clickListener.adapter.activity.settingsPage.webviewLayout.invalidate();
	}
}
