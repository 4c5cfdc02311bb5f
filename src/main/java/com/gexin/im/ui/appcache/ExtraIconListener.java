/*
 * Receives a downloaded screenshot for the detail page and moves the page refresh to the UI
 * thread. page.context must be an Activity for the cast to succeed.
 */
package com.gexin.im.ui.appcache;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * 从网络上下载(附加)应用图标监听器
 * 
 * 
 */
class ExtraIconListener implements BitmapListener {
	final AppInfoPage page;
	
	ExtraIconListener(AppInfoPage page) {
		this.page = page;
	}

	@Override
	public void onBitmap(final Bitmap bitmap) {
		//更新UI操作，放到主线程中更新
		((Activity) page.context).runOnUiThread(new ExtraIconRunnable(this, bitmap));
	}
}
