/*
 * Starts a download of the app now shown on the detail page. It reads page.appInfo at click time,
 * records its key in AppRepository.apps, and runs FileDownloader on a new thread.
 */
package com.gexin.im.ui.appcache;

import android.view.View;
import android.view.View.OnClickListener;

import com.gexin.im.ui.setting.FileDownloader;

class DetailDownloadClickListener implements OnClickListener {
	final AppInfoPage page;
	
	DetailDownloadClickListener(AppInfoPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		AppRepository.apps.add(page.appInfo.key);//保存key
		FileDownloader downloader = new FileDownloader(page.appInfo.name, page.appInfo.url, page.appInfo.iconBitmap, page.context.getApplicationContext());
		downloader.setProgress(page.appInfo.id);
		new Thread(downloader).start();
	}

}
