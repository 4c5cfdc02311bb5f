/*
 * Downloads one icon on a worker thread and, after a fresh download, decodes it for the listener.
 * run splits "appdata/"+fileName into directory and name, passes them to
 * AppRepository.downloadFile, and on result 0 reads the image from cacheDir+fileName.
 */
package com.gexin.im.ui.appcache;

import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class IconDownloadTask implements Runnable {

	final String url;
	final String fileName;
	final BitmapListener callback;

	IconDownloadTask(String url, String fileName, BitmapListener callback) {
		this.url = url;
		this.fileName = fileName;
		this.callback = callback;
	}

	public void run() {

		// The "appdata/" prefix always contains a slash, so getDirPath returns at least
		// "appdata/".
		int code = AppRepository
				.downloadFile(
						url,
						AppRepository.getDirPath("appdata/" + fileName),
						AppRepository.getFileName("appdata/"
								+ fileName));

		// Only a fresh download (0) reaches the listener. Result 1 (already cached) and -1
		// (failure) call nothing, and 2 only logs.
		if (code == 0) {
			try {
				if (callback != null) {
					File file = new File(AppRepository.cacheDir
							+ fileName);
					// A missing file is created empty, which makes decodeStream return null, so
					// the listener then receives null.
					if (!file.exists()) {
						file.createNewFile();
					}
					BufferedInputStream is = new BufferedInputStream(
							new FileInputStream(file));
					callback.onBitmap(BitmapFactory.decodeStream(is));
					is.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (code == 2) {
			AppRepository.log(url + "  正在下载");
		}
	}
};
