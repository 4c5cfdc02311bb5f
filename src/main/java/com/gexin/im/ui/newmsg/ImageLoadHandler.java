/*
 * Processes the photo the camera wrote to NewMsgPage.cameraImageUri. It decodes a downsampled
 * copy, writes it back over the same file as JPEG, adds the file as an attachment and shows a
 * thumbnail bar with the send button. The message contents are not read, and ImagePickListener
 * sets the URI before starting the camera. Any exception, as well as a failed decode or compress,
 * ends in the same image-too-large toast.
 */
package com.gexin.im.ui.newmsg;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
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

class ImageLoadHandler extends Handler {
    final NewMsgPage page;

    ImageLoadHandler(NewMsgPage page) {
        this.page = page;
    }

    public void handleMessage(Message msg) {
        try {
            File imageFile = new File(NewMsgPage.cameraImageUri.getPath());

            FileInputStream fis = new FileInputStream(imageFile.getPath());
            Options options = new Options();
            // The first pass only reads the image size; no pixels are decoded.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            int w = options.outWidth;
            // Downsample so the decoded width is about 480 pixels.
            int sample = (int) (w / 480f);
            // The quotient is truncated. A width of 2048 gives 4 and a decoded width of 512, while
            // any width under 960 gives 0 or 1, which BitmapFactory treats as no downsampling.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap mmsImg = BitmapFactory.decodeFile(imageFile.getPath(), options);

            if (mmsImg == null) {
                Toast.makeText(page.activity,
                                ResourceHolder.resources.getString(R.string.image_too_large),
                                Toast.LENGTH_SHORT)
                                .show();
                return;
            }

            // The original file is overwritten with the scaled JPEG at quality 80, so the
            // attachment and the size shown below refer to the smaller image.
            FileOutputStream fos = new FileOutputStream(imageFile);
            boolean compressResult;
            try {
                compressResult = mmsImg
                        .compress(CompressFormat.JPEG, 80, fos);
            } finally {
                fos.close();
            }
            if (!compressResult) {
                Toast.makeText(page.activity,
                                ResourceHolder.resources.getString(R.string.image_too_large),
                                Toast.LENGTH_SHORT)
                                .show();
                return;
            }

            fos.flush();
            fos.close();
            // Attachment entries are two-element arrays of MIME type and File, the shape
            // PreviewSendListener reads.
            Object[] media = new Object[2];
            media[0] = com.gexin.im.ui.MimeHelper.getMimeType(imageFile);
            media[1] = imageFile;
            page.addAttachment(media, true);
            int imWidth = mmsImg.getWidth();
            int imHeight = mmsImg.getHeight();
            Matrix matrix = new Matrix();
            // Each axis is scaled to 42 pixels on its own, so the thumbnail is square and the
            // aspect ratio is not kept; for example, 512 by 384 scales by about 0.082 and 0.109.
            float scaleWidth = 42.0F / imWidth;
            float scaleHeight = 42.0F / imHeight;
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap thumb = Bitmap.createBitmap(mmsImg, 0, 0, imWidth, imHeight, matrix,
                            true);
            page.bottomMmsLayout.setVisibility(View.VISIBLE);
            page.mmsImage.setImageBitmap(thumb);
            page.mmsTitle.setText(ResourceHolder.resources.getString(R.string.photo));
            page.mmsSize.setText(DialogHelper.formatFileSize(imageFile.length(),
                            false));
            // With an attachment present, the talk button is swapped for the send button, whose
            // background follows the page's freeSend flag.
            page.talkSendButton.setVisibility(View.GONE);
            page.sendButton.setVisibility(View.VISIBLE);
            page.sendButton.setEnabled(true);
            page.sendButton
                    .setBackgroundResource(page.freeSend ? R.drawable.send_btn_free
                                    : R.drawable.send_btn_no_free);
        } catch (Exception e) {
            Toast.makeText(page.activity,
                            ResourceHolder.resources.getString(R.string.image_too_large),
                            Toast.LENGTH_SHORT).show();
        }
    }
}
