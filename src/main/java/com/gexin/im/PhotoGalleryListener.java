package com.gexin.im;

import android.content.Intent;
import android.view.View;

/**
 * Closes the photo source dialog and asks a gallery for an image. The result comes back under
 * pickCropRequest, whose step in handleCropResult crops it.
 */
class PhotoGalleryListener implements View.OnClickListener
{
	final GexinMainActivity activity;

	PhotoGalleryListener(GexinMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.attachDialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, null), activity.pickCropRequest);
	}
}
