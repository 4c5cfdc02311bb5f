/*
 * Saves and opens image files named by key in a fixed directory on external storage, through a
 * singleton made by init.
 */
package im.gexin.talk.contact2;

import com.gexin.im.GexinMainService;

import im.gexin.talk.task2.FileCopier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageStorage {

	private GexinMainService service;
	private static ImageStorage instance;

	public static ImageStorage getInstance() {
		return instance;
	}

	public static void init(GexinMainService s) {
		if (instance == null) {
			instance = new ImageStorage(s);
		}
	}

	public static final String imagePath(String key) {
		return "/sdcard/talkapp/".concat("img/").concat(key);
	}

	private ImageStorage(GexinMainService s) {
		this.service = s;
	}

	/**
	 * 在客户端临时保存名片头像
	 */
	public boolean saveImage(String key,byte[] imageData) {
		boolean b = false;
		if (key != null && imageData != null) {
			if (MmsManager.getInstance().isStorageMounted()) {
				// The directory is created only when storage is mounted, but the write is tried in
				// every case. The result is what FileCopier.writeBytes returns, or false for a
				// null key or null data.
				final File f = new File("/sdcard/talkapp/".concat("img/"));
				if (!f.exists()) {
					f.mkdirs();
				}
			}
			String imagePath = imagePath(key);
			b = FileCopier.getInstance().writeBytes(imagePath, imageData);
		}
		return b;
	}

	public InputStream openImage(String key) {
		InputStream in = null;
		if (key != null) {
			// Returns null for a null key, a missing file or a failed open. When storage is not
			// mounted it also sends UI update 63.
			if (MmsManager.getInstance().isStorageMounted()) {
				File f = new File(imagePath(key));
				if (f.exists()) {
					try {
						in = new FileInputStream(f);
					} catch (IOException e) {
					}
				}
				f = null;
			} else {
				service.sendUiUpdate(63, null);
			}
		}
		return in;
	}

}
