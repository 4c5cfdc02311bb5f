/*
 * Validates and sends the composed message. It hides the keyboard and expands the selection with
 * splitPhones. It then checks, in order, for recipients, for a name-field value that isn't a phone
 * number, and for some text or attachment. The first failure stores a toast and clears sending. A
 * text-only message goes through sendMessage. With attachments, it gathers part paths and MIME
 * types, broadcasts a bundle, calls sendMms and then clears the attachments.
 */
package com.gexin.im.ui.newmsg;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.gexin.im.R;
import com.gexin.im.ui.chatcontents.SmileyManager;

import im.gexin.talk.contact.Request;
import im.gexin.talk.contact2.MmsManager;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.task2.RandomIdGenerator;
import im.gexin.talk.media.MediaPart;
import im.gexin.talk.media.Paragraph;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SendButtonClickListener implements View.OnClickListener {
    final NewMsgPage page;
    final Context context;

    SendButtonClickListener(NewMsgPage page, Context context) {
        this.page = page;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        InputMethodManager manager = (InputMethodManager) this.context.getSystemService("input_method");
        manager.hideSoftInputFromWindow(this.page.messageEdit.getWindowToken(), 0);
        this.page.messageEdit.clearFocus();
        ArrayList<String> phones = this.page.splitPhones(this.page.selectedPhones);

        // The checks stop at the first failure. With no recipients and no text, only the recipient
        // toast is shown.
        if (phones.isEmpty()) {
            // The toast is created here but shown only at the end of onClick.
            this.page.toast = Toast.makeText(context, ResourceHolder.resources.getString(R.string.input_phone), Toast.LENGTH_SHORT);
            this.page.sending = false;
        } else if (this.page.contactNameEdit.getText().toString().length() != 0 && !this.page.isPhoneNumber(this.page.contactNameEdit.getText().toString())) {
            this.page.toast = Toast.makeText(context, ResourceHolder.resources.getString(R.string.error_phone), Toast.LENGTH_SHORT);
            this.page.sending = false;
        } else if (this.page.messageEdit.getText().toString().length() == 0 && this.page.attachments.isEmpty()) {
            this.page.toast = Toast.makeText(context, ResourceHolder.resources.getString(R.string.input_msg), Toast.LENGTH_SHORT);
            this.page.sending = false;
        } else {
            this.page.sending = true;
        }

        if (this.page.sending) {
            // Smiley text is converted before sending, on both the text path and the MMS path.
            CharSequence text = SmileyManager.getInstance().replaceWithSmileys(this.page.messageEdit.getText().toString());

            if (this.page.attachments.isEmpty()) {
                this.page.sendMessage(phones, text.toString());
            } else {
                List partPaths = new ArrayList();
                List mimeTypes = new ArrayList();

                // Each attachment is an Object array. If element 0 is an Integer, element 1 is a
                // Request, and every media part of every paragraph is added. Otherwise element 0
                // is the MIME entry and element 1 is the File.
                for (Object[] att : (List<Object[]>) this.page.attachments) {
                    if (att[0] instanceof Integer) {
                        Request request = (Request) att[1];
                        Iterator pIter = request.items.iterator();

                        while (pIter.hasNext()) {
                            Paragraph para = (Paragraph) pIter.next();
                            Iterator mIter = para.getItems().iterator();

                            while (mIter.hasNext()) {
                                MediaPart part = (MediaPart) mIter.next();
                                // The two lists are appended together, so index i of mimeTypes and
                                // index i of partPaths describe the same part. The part's
                                // extension is what goes into mimeTypes.
                                mimeTypes.add(part.getExtension());
                                partPaths.add(part.getPath());
                            }
                        }
                    } else {
                        File file = (File) att[1];
                        mimeTypes.add(String.valueOf(att[0]));
                        partPaths.add(String.valueOf(file.getPath()));
                    }
                }

                // A fresh id is stored in recordMaxLength and reused as mmsID in both the
                // broadcast and sendMms, so both refer to the same message.
                this.page.recordMaxLength = RandomIdGenerator.getInstance().nextId();
                this.page.recordInSd = MmsManager.getInstance().isStorageMounted();

                Bundle bundle = new Bundle();
                bundle.putInt("cmd", 22);
                bundle.putInt("cID", -1);
                // Only the first recipient goes into the broadcast; sendMms gets the full list.
                bundle.putString("phone", phones.get(0));
                bundle.putStringArray("mime", (String[]) mimeTypes.toArray(new String[0]));
                bundle.putLong("mmsID", this.page.recordMaxLength);
                this.page.activity.sendBundleBroadcast(bundle);

                this.page.sendMms(-1, phones, text.toString(),
                        (String[]) partPaths.toArray(new String[0]),
                        (String[]) mimeTypes.toArray(new String[0]),
                        this.page.recordMaxLength, this.page.recordInSd, true);

                // Only this MMS path clears the attachments and hides the MMS bar. messageEdit's
                // text is not cleared here.
                this.page.clearAttachments();
                this.page.bottomMmsLayout.setVisibility(View.GONE);
            }
        } else if (this.page.toast != null) {
            // Centred, shifted 120 pixels up.
            this.page.toast.setGravity(Gravity.CENTER, 0, -120);
            this.page.toast.show();
        }
    }
}
