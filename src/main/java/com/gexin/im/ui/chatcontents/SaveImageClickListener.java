/*
 * Saves a bitmap to the device image gallery through MediaStore and shows a centered save_ok toast
 * on success.
 */
package com.gexin.im.ui.chatcontents;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class SaveImageClickListener implements View.OnClickListener {
	final MessageAdapter owner;
	final Bitmap bitmap;

	SaveImageClickListener(MessageAdapter owner, Bitmap bitmap) {
		this.owner = owner;
		this.bitmap = bitmap;
	}

	public void onClick(View view) {
		String ret = null;
		// Taps within 3000 ms of the adapter's last save are ignored: a save at time t and a tap
		// at t+1000 does nothing. Any exception or null result skips the toast silently.
		if (System.currentTimeMillis() - owner.timestamp >= 3000) {
			owner.timestamp = System.currentTimeMillis();
			try {
				ret = MediaStore.Images.Media
				.insertImage(owner.page.activity.getContentResolver(), bitmap, null, null);
			} catch (Exception e) {
				
			}

			if (ret != null) {
				Toast toast = Toast.makeText(owner.page.activity, ResourceHolder.resources.getString(R.string.save_ok), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
}
