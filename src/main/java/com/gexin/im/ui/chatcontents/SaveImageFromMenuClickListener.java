/*
 * Saves the bitmap to the image gallery from a message's menu through the owner's context,
 * toasting save_ok when MediaStore returns a result.
 */
package com.gexin.im.ui.chatcontents;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class SaveImageFromMenuClickListener implements View.OnClickListener {
	final ChatItemView owner;
	final Bitmap bitmap;

	SaveImageFromMenuClickListener(ChatItemView owner, Bitmap bitmap) {
		this.owner = owner;
		this.bitmap = bitmap;
	}

	public void onClick(View v) {
		String ret = null;
		// Uses the same adapter timestamp as SaveImageClickListener, so a save through either one
		// blocks both for 3000 ms; exceptions are swallowed and only skip the toast.
		if (System.currentTimeMillis() - owner.adapter.timestamp >= 3000) {
			owner.adapter.timestamp = System.currentTimeMillis();
			try {
				ret = MediaStore.Images.Media
						.insertImage(owner.context.getContentResolver(), bitmap,
								null, null);
			} catch (Exception e) {
			}

			if (ret != null) {
				Toast toast = Toast.makeText(owner.context, ResourceHolder.resources
						.getString(R.string.save_ok), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
}
