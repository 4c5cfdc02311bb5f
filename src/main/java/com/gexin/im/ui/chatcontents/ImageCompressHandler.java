/*
 * On any message, loads the photo at pendingPhotoUri, decodes it downsampled and rewrites the same
 * file as JPEG at quality 80 before queuing it as a pending image send. It then fills the
 * attachment bar with a thumbnail and file size and swaps in an enabled send button. A null
 * decode, a failed compress or any exception shows the image-too-large toast.
 */
package com.gexin.im.ui.chatcontents;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.gexin.im.R;
import com.gexin.im.ui.DialogHelper;
import im.gexin.talk.contact2.ResourceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class ImageCompressHandler extends Handler {

	final ChatContentsPage page;

	ImageCompressHandler(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			File file = new File(this.page.activity.getPathFromUri(ChatContentsPage.pendingPhotoUri));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixels, so the sample
			// size can be picked before the real decode.
			options.inJustDecodeBounds = true;
			options.inSampleSize = 1;
			FileInputStream boundsStream = new FileInputStream(file.getPath());
			try {
				BitmapFactory.decodeStream(boundsStream, null, options);
			} finally {
				boundsStream.close();
			}
			float f = options.outWidth;
			// downsample to roughly 480 pixels wide
			int i = (int) (f / 480F);
			options.inJustDecodeBounds = false;
			if (0 != i) {
				options.inSampleSize = i;
			} else {
				options.inSampleSize = 1;
			}
			Bitmap map = BitmapFactory.decodeFile(file.getPath(), options);
			if (null == map) {
				Toast.makeText(this.page.activity, ResourceHolder.resources
						.getString(R.string.image_too_large), Toast.LENGTH_SHORT).show();
				return;
			}
			// Opening the output stream truncates the original file, so from here the only copy is
			// the compressed one.
			FileOutputStream fileoutputstream = new FileOutputStream(file);
			try {
				if (!map.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80,
						fileoutputstream)) {
					Toast.makeText(this.page.activity, ResourceHolder.resources
							.getString(R.string.image_too_large), Toast.LENGTH_SHORT).show();
					return;
				}
				fileoutputstream.flush();
			} finally {
				fileoutputstream.close();
			}
			Object aobj[] = new Object[2];
			aobj[0] = Integer.valueOf(1);
			aobj[1] = file;
			// Entries are {type, File} arrays; type 1 is what OpenAttachmentClick opens as an
			// image.
			this.page.addPendingSend(aobj);
			int j = map.getWidth();
			int k = map.getHeight();
			Matrix matrix = new Matrix();
			// Scale factors of 42/width and 42/height force a 42x42 thumbnail, whatever the aspect
			// ratio.
			matrix.postScale(42F / (float) j, 42F / (float) k);
			Bitmap map1 = Bitmap.createBitmap(map, 0, 0, j, k, matrix, true);
			this.page.mmsBottomLayout.setVisibility(View.VISIBLE);
			this.page.mmsImage.setImageBitmap(map1);
			this.page.mmsTitle
					.setText(ResourceHolder.resources.getString(R.string.photo));
			String s = DialogHelper.formatFileSize(file.length(), false);
			this.page.mmsSize.setText(s);
			this.page.talkSendButton.setVisibility(View.GONE);
			this.page.sendButton.setVisibility(View.VISIBLE);
			this.page.sendButton.setEnabled(true);
			int l;
			if (this.page.freeMode) {
				l = R.drawable.send_btn_free;
			} else {
				l = R.drawable.send_btn_no_free;
			}
			this.page.sendButton.setBackgroundResource(l);
			return;
		} catch (Exception exception) {
			Toast.makeText(this.page.activity, ResourceHolder.resources
					.getString(R.string.image_too_large), Toast.LENGTH_SHORT).show();
		}
	}
}
