/*
 * Treats any change in the list's scroll state as leaving input. It hides the keyboard for both
 * edit fields and hides the emoji panel. It restores the talk-send button when there is nothing to
 * send, and resets the suggestions.
 */
package com.gexin.im.ui.newmsg;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import com.gexin.im.R;

class ListScrollListener implements AbsListView.OnScrollListener {
    final NewMsgPage page;
    final Context context;

    ListScrollListener(NewMsgPage page, Context context) {
        this.page = page;
        this.context = context;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
    }

    /**
     * Called on every state change, including the return to idle, so a single scroll gesture can
     * run this reset more than once.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        InputMethodManager manager = (InputMethodManager) this.context.getSystemService("input_method");
        manager.hideSoftInputFromWindow(this.page.contactNameEdit.getWindowToken(), 0);
        manager.hideSoftInputFromWindow(this.page.messageEdit.getWindowToken(), 0);
        this.page.faceLayout.setVisibility(View.GONE);
        // Only the icon is reset here; faceShown is left as it is.
        this.page.faceButton.setImageResource(R.drawable.face);

        // Same rule as the emoji and touch listeners: no text, no attachments and at most one
        // selectedPhones entry.
        if (this.page.messageEdit.getText().length() == 0 && this.page.attachments.isEmpty() && this.page.selectedPhones.size() <= 1) {
            this.page.sendButton.setVisibility(View.GONE);
            this.page.talkSendButton.setVisibility(View.VISIBLE);
            this.page.talkSendButton.setBackgroundResource(this.page.freeSend ? R.drawable.talksend_btn_free : R.drawable.talksend_btn_no_free);
        }

        this.page.resetSuggest();
    }
}
