/*
 * Saves a bitmap from the chat page to the device gallery. Clicks are throttled to one per three
 * seconds.
 */
package com.gexin.im.ui.chatcontents;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

class SaveBitmapAltClickListener implements android.view.View.OnClickListener
{

	public void onClick(View v)
	{
		// The page's lastActivityTime is also used by SaveBitmapClickListener, so a save through
		// either listener blocks both for 3000 ms.
		if(System.currentTimeMillis() - this.page.lastActivityTime < 3000L)
			return;
		// The time is stored before the attempt, so a failed save also starts the three-second
		// wait.
		this.page.lastActivityTime = System.currentTimeMillis();
		String url;
		try{
			// An exception from the insert is handled the same way as a null URL.
			url = android.provider.MediaStore.Images.Media.insertImage(this.page.activity.getContentResolver(), this.toSave, null, null);
		}catch (Exception e){
			url = null;
		}
		if(url != null)
		{
			// The toast appears only on success.
			Toast t = Toast.makeText(this.page.activity, ResourceHolder.resources.getString(R.string.save_ok), Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}

	SaveBitmapAltClickListener(ChatContentsPage p, Bitmap saveMe)
	{
		super();
		this.page = p;
		this.toSave = saveMe;
	}

	final ChatContentsPage page;
	final Bitmap toSave;
}
