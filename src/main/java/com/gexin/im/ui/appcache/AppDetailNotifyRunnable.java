/*
 * On the UI thread, reloads the detail page from the repository. It then queues a second UI-thread
 * task that invalidates the settings page's content layout so it redraws.
 */
package com.gexin.im.ui.appcache;

class AppDetailNotifyRunnable implements Runnable {
	final AppDetailLoadCallback listener;
	
	AppDetailNotifyRunnable(AppDetailLoadCallback listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.clickListener.adapter.activity.settingsPage.appInfoPage.refreshPage();
		listener.clickListener.adapter.activity.runOnUiThread(new AppPageInvalidateRunnable(this));
	}

}
