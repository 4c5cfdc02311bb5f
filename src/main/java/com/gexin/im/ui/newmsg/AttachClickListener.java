/*
 * Handles taps on the image and card attachment buttons of the new-message page by opening a
 * MenuDialog whose item order matches the positions read by ImagePickListener and
 * CardPickListener. Each of those listeners keeps this object as its owner to reach the shared
 * NewMsgPage.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.gexin.groupselect.MenuDialog;
import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

import java.util.ArrayList;

class AttachClickListener implements OnClickListener {
    final NewMsgPage page;

    AttachClickListener(NewMsgPage page) {
        this.page = page;

    }

    public void onClick(View view) {
        // The recipient list is rebuilt from the page's selected phones on every tap, so the image
        // check below sees the current selection.
        ArrayList receiverList = page.splitPhones(page.selectedPhones);
        MenuDialog dialog;
        switch (view.getId()) {
            case R.id.atta_image :
                // Image attachments are not supported for several recipients.
                if (receiverList.size() > 1) {
                    Toast.makeText(page.activity,
                                    ResourceHolder.resources.getString(R.string.un_support_group_msg),
                                    Toast.LENGTH_SHORT)
                                    .show();
                    return;
                }

                dialog = new MenuDialog(page.activity);
                dialog.setTitleText(ResourceHolder.resources.getString(R.string.send_image));
                // Item order sets the positions: camera is 0 and gallery is 1, as
                // ImagePickListener expects.
                dialog.addItem(ResourceHolder.resources.getString(R.string.atta_camera));
                dialog.addItem(ResourceHolder.resources.getString(R.string.atta_image));
                dialog.setItemListener(new ImagePickListener(this));
                dialog.show();
                break;
            case R.id.atta_card :
                dialog = new MenuDialog(page.activity);
                dialog.setTitleText(ResourceHolder.resources.getString(R.string.send_card));
                // My own card is position 0 and a friend's card is position 1 in CardPickListener.
                dialog.addItem(ResourceHolder.resources.getString(R.string.menu_send_mycard));
                dialog.addItem(ResourceHolder.resources.getString(R.string.menu_send_friendcard));
                dialog.setItemListener(new CardPickListener(this));
                dialog.show();
                break;
        }
    }
}
