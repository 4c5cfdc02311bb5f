/*
 * Toggles the emoji panel against the soft keyboard, using the page's faceShown flag as shared
 * state. Opening hides the keyboard for both edit fields, shows the panel and switches to the send
 * button. Closing hides the panel, focuses messageEdit and requests the keyboard, and may fall
 * back to the talk-send button. InputTouchListener and ListScrollListener also reset faceShown,
 * faceButton or faceLayout, so all of them must agree on these states.
 */
package com.gexin.im.ui.newmsg;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.gexin.im.R;

class EmojiToggleClickListener implements View.OnClickListener {
    final NewMsgPage page;
    final Context context;

    EmojiToggleClickListener(NewMsgPage page, Context context) {
        this.page = page;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // This runs on every click, before the branch. The closing branch hides the panel again,
        // so it stays visible only when opening.
        this.page.faceLayout.setVisibility(View.VISIBLE);

        if (!this.page.faceShown) {
            // The window is not resized while the panel replaces
            // the keyboard.
            this.page.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // Flipped inside each branch, so after an opening click faceShown is true and after a
            // closing click it is false.
            this.page.faceShown = !this.page.faceShown;
            this.page.faceButton.setImageResource(R.drawable.keyboard_btn);
            InputMethodManager manager = (InputMethodManager) this.context.getSystemService("input_method");
            manager.hideSoftInputFromWindow(this.page.contactNameEdit.getWindowToken(), 0);
            manager.hideSoftInputFromWindow(this.page.messageEdit.getWindowToken(), 0);

            if (this.page.faceLayout.getVisibility() == View.GONE) {
                this.page.faceLayout.setVisibility(View.VISIBLE);
                this.page.faceGrid.setVisibility(View.VISIBLE);
            }

            this.page.talkSendButton.setVisibility(View.GONE);
            this.page.sendButton.setVisibility(View.VISIBLE);
            // Send is enabled only when messageEdit has text, even if attachments exist.
            this.page.sendButton.setEnabled(this.page.messageEdit.getText().length() != 0);
            // The recipient summary is refreshed only on the opening path.
            this.page.updateRecipientSummary();
        } else {
            // Back to ADJUST_RESIZE. The panel is hidden before the keyboard is requested for
            // messageEdit.
            this.page.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            this.page.faceShown = !this.page.faceShown;
            this.page.faceLayout.setVisibility(View.GONE);
            this.page.messageEdit.requestFocus();
            this.page.faceButton.setImageResource(R.drawable.face);
            InputMethodManager manager = (InputMethodManager) this.context.getSystemService("input_method");
            manager.showSoftInput(this.page.messageEdit, 0);

            // Talk-send comes back only with no text, no attachments and at most one
            // selectedPhones entry. The size here counts raw entries, not the numbers splitPhones
            // would return.
            if (this.page.messageEdit.getText().length() == 0 && this.page.attachments.isEmpty() && this.page.selectedPhones.size() <= 1) {
                this.page.sendButton.setVisibility(View.GONE);
                this.page.talkSendButton.setVisibility(View.VISIBLE);
                this.page.talkSendButton.setBackgroundResource(this.page.freeSend ? R.drawable.talksend_btn_free : R.drawable.talksend_btn_no_free);
            }
        }
    }
}
