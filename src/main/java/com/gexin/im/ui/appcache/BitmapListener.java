/*
 * Callback for AppRepository.downloadIcon; the implementations treat a null bitmap as failure.
 */
package com.gexin.im.ui.appcache;

import android.graphics.Bitmap;

public interface BitmapListener {
	void onBitmap(Bitmap bitmap);
}
