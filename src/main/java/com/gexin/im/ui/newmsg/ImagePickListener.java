/*
 * Starts the image source chosen from the image menu: either the camera writing to a fixed file,
 * or a system chooser for any image. Results come back to the activity under request code 7 for
 * the camera and 6 for the gallery.
 */
package com.gexin.im.ui.newmsg;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.gexin.groupselect.MenuItemListener;

import im.gexin.talk.contact2.MmsManager;

import java.io.File;

class ImagePickListener implements MenuItemListener {
    final AttachClickListener owner;

    ImagePickListener(AttachClickListener owner) {
        this.owner = owner;
    }

    public void onItemSelected(View view, int position) {
        Intent intent = null;
        switch (position) {
            case 0 :
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File sdfolder;
                // The storage check is stored on the page as recordInSd.
                owner.page.recordInSd = MmsManager.getInstance().isStorageMounted();
                // Fall back to internal storage when external storage is unavailable.
                if (owner.page.recordInSd) {
                    sdfolder = new File(Environment.getExternalStorageDirectory(), "gexin");
                    if (!sdfolder.exists()) {
                        // If the folder cannot be made, the app's private files folder is used
                        // instead.
                        boolean result = sdfolder.mkdir();
                        if (!result)
                            sdfolder = owner.page.activity.getFilesDir();
                    }
                } else
                    sdfolder = owner.page.activity.getFilesDir();

                // The file name is fixed, so each capture replaces the last one. The URI is kept
                // in a static field for ImageLoadHandler to read after the camera returns.
                NewMsgPage.cameraImageUri = Uri.fromFile(new File(sdfolder
                                .getAbsolutePath() + "/gexinimage.jpg"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, NewMsgPage.cameraImageUri);
                owner.page.activity.startActivityForResult(intent, 7);
                break;
            case 1 :
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent = Intent.createChooser(intent, null);
                owner.page.activity.startActivityForResult(intent, 6);
                break;
        }
    }
}
