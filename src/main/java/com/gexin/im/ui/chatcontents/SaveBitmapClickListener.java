/*
 * Saves a chat page bitmap to the device gallery. A centred toast confirms a successful save.
 */
package com.gexin.im.ui.chatcontents;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

class SaveBitmapClickListener implements android.view.View.OnClickListener
{

	public void onClick(View v)
	{
		// The 3000 ms throttle uses the page's lastActivityTime, which SaveBitmapAltClickListener
		// also uses. For example, a save at t=0 blocks both until t=3000.
		if(System.currentTimeMillis() - this.page.lastActivityTime < 3000L)
			return;
		// The time is updated before the save, so a failed save still starts the wait.
		this.page.lastActivityTime = System.currentTimeMillis();
		String url;
		try{
			url = android.provider.MediaStore.Images.Media.insertImage(this.page.activity.getContentResolver(), this.bitmap, null, null);
		}catch (Exception e){
			url = null;
		}
		// Failure is silent: a thrown exception or a null URL shows no toast.
		if(url != null)
		{
			Toast t = Toast.makeText(this.page.activity, ResourceHolder.resources.getString(R.string.save_ok), Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}

	SaveBitmapClickListener(ChatContentsPage p, Bitmap b)
	{
		super();
		this.page = p;
		this.bitmap = b;
	}

	final ChatContentsPage page;
	final Bitmap bitmap;
}
