/*
 * When run, removes the URL in the handler's state from AppRepository's downloading records,
 * reading the URL only at run time.
 */
package com.gexin.im.ui.setting;

import com.gexin.im.ui.appcache.AppRepository;

class DelayedRefreshRunnable implements Runnable {
	DelayedRefreshRunnable(UpdateInstallHandler handler_) {
		handler = handler_;
	}
	
	final UpdateInstallHandler handler;

	@Override
	public void run() {
		AppRepository.removeDownloading(handler.state.url);
	}

}
