/*
 * Opens the activity's photo source dialog, passing 157, when the contact photo area is tapped;
 * taps on other views are ignored.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

import com.gexin.im.R;

class ContactPhotoClickListener
	implements View.OnClickListener
{
	
	final NativeCardPage owner;
	
	ContactPhotoClickListener(NativeCardPage owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.contact_photo_layout:
			owner.activity.showPhotoSourceDialog(157);
			break;
		}
	}
}
