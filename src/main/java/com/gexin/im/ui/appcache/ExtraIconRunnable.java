/*
 * Rebuilds the detail page after a screenshot download succeeded; a null bitmap causes no refresh.
 */
package com.gexin.im.ui.appcache;

import android.graphics.Bitmap;

class ExtraIconRunnable implements Runnable {
	final ExtraIconListener owner;
	final Bitmap bitmap;
	
	ExtraIconRunnable(ExtraIconListener owner, Bitmap bitmap) {
		this.owner = owner;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		if (bitmap != null) {
			owner.page.refreshPage();
		}
	}
}
