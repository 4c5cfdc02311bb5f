/*
 * Refreshes the detail page when the icon download produced a bitmap; a null result leaves the
 * page unchanged.
 */
package com.gexin.im.ui.appcache;

import android.graphics.Bitmap;

class DetailIconRunnable implements Runnable {
	final DetailIconListener owner;
	final Bitmap bitmap;
	
	DetailIconRunnable(DetailIconListener owner, Bitmap bitmap) {
		this.owner = owner;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		if (bitmap != null)
			owner.page.refreshPage();
	}
}
