/*
 * Receives the detail page's downloaded icon and moves the refresh to the UI thread. page.context
 * must be an Activity for the cast to succeed.
 */
package com.gexin.im.ui.appcache;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * 从网络下载应用图标监听器
 *
 */
class DetailIconListener implements BitmapListener {
	final AppInfoPage page;
	
	DetailIconListener(AppInfoPage page) {
		this.page = page;
	}

	@Override
	public void onBitmap(final Bitmap bitmap) {
		//更新UI操作，放到主线程中更新
		((Activity) page.context).runOnUiThread(new DetailIconRunnable(this, bitmap));
	}
}
