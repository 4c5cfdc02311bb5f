/*
 * Handles the download button on a list row by starting FileDownloader for that row's app.
 */
package com.gexin.im.ui.appcache;

import android.view.View;
import android.view.View.OnClickListener;

import com.gexin.im.ui.setting.FileDownloader;

/**
 * 下载按钮单击事件监听器
 * 
 *
 */
class AppDownloadClickListener implements OnClickListener {
	final AppListAdapter adapter;
	final AppItem app;
	
	AppDownloadClickListener(AppListAdapter adapter, AppItem app) {
		this.adapter = adapter;
		this.app = app;
	}

	@Override
	public void onClick(View v) {
		// Items whose url is the literal "about:home" start no download.
		if (!app.url.equals("about:home")) {
			// The key is recorded before the download thread starts.
			AppRepository.apps.add(app.key);//保存key
			// The notification icon is read from the cached file named <id>/<icon file name>, the
			// same kind of path the list uses for icons.
			FileDownloader downloader = new FileDownloader(app.name, app.url, AppRepository.loadBitmap(adapter.activity, app.id + "/" + AppRepository.getFileName(app.iconPath)), adapter.activity.getApplicationContext());
			downloader.setProgress(app.id);
			// The download runs on its own thread, so the click handler returns at once.
			new Thread(downloader).start();
		}
	}

}
