/*
 * Starts the image source chosen in the attachment menu: position 0 is a camera capture into a
 * fixed file, with request code 2, and position 1 is a chooser for any image, with request code 1.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.gexin.groupselect.MenuItemListener;
import im.gexin.talk.contact2.MmsManager;

import java.io.File;

class ImagePickerChoice implements MenuItemListener {

	final AttachClickListener parent;

	ImagePickerChoice(AttachClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onItemSelected(View v, int position) {
		switch (position) {
		case 0:
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			File dir;
			ChatContentsPage page;
			// The storage check result is stored in recordEncrypted and also picks the folder:
			// talkapp on external storage, or the app's files directory when storage is absent or
			// the folder can't be made.
			if (parent.page.recordEncrypted = MmsManager.getInstance().isStorageMounted()) {
				dir = new File(Environment.getExternalStorageDirectory(),
						"talkapp");
				if (!dir.exists() && !dir.mkdir()) {
					ChatContentsPage page1 = parent.page;
					dir = page1.activity.getFilesDir();
				}
			} else {
				ChatContentsPage page2 = parent.page;
				dir = page2.activity.getFilesDir();
			}
			// The static URI is where the camera writes and where ImageCompressHandler later
			// reads; each capture overwrites talkappimage.jpg.
			ChatContentsPage.pendingPhotoUri = Uri.fromFile(new File(dir
					.getAbsolutePath() + "/talkappimage.jpg"));
			intent.putExtra("output", ChatContentsPage.pendingPhotoUri);
			page = parent.page;
			page.activity.startActivityForResult(intent, 2);
			return;

		case 1:
			Intent intent1 = new Intent("android.intent.action.GET_CONTENT");
			intent1.setType("image/*");
			Intent intent2 = Intent.createChooser(intent1, null);
			ChatContentsPage page2 = parent.page;
			page2.activity.startActivityForResult(intent2, 1);
			return;

		default:
			return;
		}
	}
}
