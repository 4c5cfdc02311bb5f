/*
 * Closes the attachment preview popup, discards every pending attachment and hides the attachment
 * bar.
 */
package com.gexin.im.ui.newmsg;

import android.view.View;
import android.view.View.OnClickListener;

import com.gexin.im.R;

class PreviewCancelListener implements OnClickListener {
    final NewMsgPage page;

    PreviewCancelListener(NewMsgPage page) {
        this.page = page;
    }

    public void onClick(View v) {
        page.popupWindow.dismiss();
        page.attachments.clear();
        page.bottomMmsLayout.setVisibility(View.GONE);
        // The send button stays while text remains. With an empty text box the talk button
        // returns, drawn for the free or paid state according to freeSend.
        if (page.messageEdit.getText().length() == 0) {
            page.sendButton.setVisibility(View.GONE);
            page.talkSendButton.setVisibility(View.VISIBLE);
            page.talkSendButton.setBackgroundResource(page.freeSend ? R.drawable.talksend_btn_free
                            : R.drawable.talksend_btn_no_free);
        }
    }
}
