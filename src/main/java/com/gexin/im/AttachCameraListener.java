/*
 * Starts a camera capture that writes the photo to a new file. The file goes on external storage
 * when it is mounted, and in app-private storage otherwise. Before the chooser is launched with
 * pickCameraRequest, the file is added to tempFiles and its Uri is stored in imageUri.
 */
package com.gexin.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

import im.gexin.talk.contact2.MmsManager;

class AttachCameraListener implements View.OnClickListener
{
	final GexinMainActivity activity;

	AttachCameraListener(GexinMainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) 
	{
		activity.attachDialog.dismiss();
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		File dir = null;
		if (MmsManager.getInstance().isStorageMounted())
		{
			dir = new File(Environment.getExternalStorageDirectory(), "gexin");
			// Falls back to the private files directory when the subdirectory is missing and
			// cannot be created; a directory that already exists is used as is.
			if (!dir.exists() && !dir.mkdir())
				dir = activity.getFilesDir();
		}
		else
			dir = activity.getFilesDir();
		// The file name is the current time in milliseconds, so two captures collide only within
		// the same millisecond.
		File file = new File(dir.getAbsolutePath() + "/" + System.currentTimeMillis());
		activity.tempFiles.add(file);
		activity.imageUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.imageUri);
		Intent intentChooser = Intent.createChooser(intent, null);
		activity.startActivityForResult(intentChooser, activity.pickCameraRequest);
	}
}
