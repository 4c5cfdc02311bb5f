/*
 * Saves a message image to the device gallery and shows a centred toast on success.
 */
package com.gexin.im.ui.chatcontents;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

class ImageSaveClickListener implements android.view.View.OnClickListener
{
	@Override
	public void onClick(View v)
	{
		// Clicks are throttled to one per 3000 ms. For example, with a save at t=1000, a click at
		// 3500 is ignored, while one at 4000 proceeds.
		if(System.currentTimeMillis() - this.owner.timestamp < 3000L)
			return;
		// The timestamp is set before the attempt, so a failed save also blocks further clicks for
		// three seconds.
		this.owner.timestamp = System.currentTimeMillis();
		String url;
		try
		{
			// An exception is treated the same as a null result.
			url = android.provider.MediaStore.Images.Media.insertImage(this.owner.page.activity.getContentResolver(), this.bitmap, null, null);
		}
		catch (Exception e)
		{
			url = null;
		}
		if(url != null)
		{
			Toast t = Toast.makeText(this.owner.page.activity, ResourceHolder.resources.getString(R.string.save_ok), Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}

	ImageSaveClickListener(MessageAdapter p, Bitmap b)
	{
		super();
		this.owner = p;
		this.bitmap = b;
	}

	final MessageAdapter owner;
	final Bitmap bitmap;
}
