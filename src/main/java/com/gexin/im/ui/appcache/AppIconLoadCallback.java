/*
 * Finishes a list-icon download. It stores a scaled copy of the downloaded bitmap on the AppItem,
 * or a scaled copy of the bundled default icon when nothing arrived. It then clears the item's
 * loading flag and asks the UI thread to refresh the list.
 */
package com.gexin.im.ui.appcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gexin.im.ui.AppConfig;

import java.io.IOException;
import java.io.InputStream;

/**
 * 应用图标下载监听器
 * 
 * 
 */
class AppIconLoadCallback implements BitmapListener {
	final AppListAdapter adapter;
	final AppItem app;
	
	AppIconLoadCallback(AppListAdapter adapter, AppItem app) {
		this.adapter = adapter;
		this.app = app;
	}

	@Override
	public void onBitmap(Bitmap bitmap) {
		//已从网络下载图标成功，进行缓存
		if (bitmap != null) {
			// Scales to AppConfig.iconWidth by AppConfig.iconHeight, so every row icon has the
			// same size.
			app.iconBitmap = adapter.scaleBitmap(bitmap, AppConfig.iconWidth, AppConfig.iconHeight);
		} else {
			// A null bitmap means the download gave nothing, so the bundled default icon from
			// assets is used instead.
			InputStream is = null;
			try {
				is = adapter.activity.getResources().getAssets().open(AppListAdapter.dataDirName + "/defalt_appicon.png");
				Bitmap b = BitmapFactory.decodeStream(is);
				app.iconBitmap = adapter.scaleBitmap(b, AppConfig.iconWidth, AppConfig.iconHeight);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Cleared even when no icon could be set, so a later getView may start another download
		// for this item.
		app.loading = false;
		//刷新应用列表
		adapter.activity.runOnUiThread(new AdapterNotifyRunnable(this));
	}
}
