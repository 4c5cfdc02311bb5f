/*
 * Starts a download, on its own thread, of the AppDetail captured when the page was bound. It uses
 * that detail's name, url and icon bitmap.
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
class DownloadClickListener implements OnClickListener {
	final AppInfoPage page;
	final AppDetail info;
	
	DownloadClickListener(AppInfoPage page, AppDetail info) {
		this.page = page;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		FileDownloader downloader = new FileDownloader(info.name, info.url, info.iconBitmap, page.context.getApplicationContext());
		downloader.setProgress(info.id);
		new Thread(downloader).start();
	}

}
