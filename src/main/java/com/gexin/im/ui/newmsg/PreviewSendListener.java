/*
 * Closes the preview popup and opens the first pending attachment for viewing; with no attachments
 * it only closes the popup.
 */
package com.gexin.im.ui.newmsg;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import im.gexin.talk.contact.Request;

import java.io.File;

class PreviewSendListener implements OnClickListener {
    final NewMsgPage page;

    PreviewSendListener(NewMsgPage page) {
        this.page = page;
    }

    public void onClick(View v) {
        page.popupWindow.dismiss();
        if (!page.attachments.isEmpty()) {
            // Only the first attachment is shown. Its entry holds a marker or MIME type at index 0
            // and the payload at index 1.
            Object[] attachSet = (Object[]) page.attachments.get(0);
            // An Integer marks a request attachment; otherwise the first entry is a MIME type.
            if (attachSet[0] instanceof Integer) {
                page.activity.chatContentsPage
                                .showMmsDialog((Request) attachSet[1]);
            } else {
                // A file attachment opens through a file URI in whatever app handles its MIME
                // type.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile((File) attachSet[1]),
                                (String) attachSet[0]);
                page.activity.startActivity(intent);
            }
        }
    }
}
