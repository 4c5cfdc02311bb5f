/*
 * Keeps the send and talk-send buttons in step with typing and tells the page whether there is
 * input. onTextChanged enables send based on messageEdit's length. afterTextChanged may swap the
 * buttons while messageEdit's input is visible, and then calls updateContactIndex with whether the
 * edited text is non-empty.
 */
package com.gexin.im.ui.newmsg;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.gexin.im.R;

class InputTextWatcher implements TextWatcher {
  final NewMsgPage page;
  
  InputTextWatcher(NewMsgPage aPage) {
    this.page = aPage;
  }
  
  @Override
  public void afterTextChanged(Editable s) {
    if (this.page.messageEdit.isInputVisible()) {
      // While the message field is active, empty text swaps in talk-send, whose drawable follows
      // freeSend.
      if (s.length() == 0) {
        this.page.sendButton.setVisibility(View.GONE);
        this.page.talkSendButton.setVisibility(View.VISIBLE);
        this.page.talkSendButton.setBackgroundResource(this.page.freeSend ? R.drawable.talksend_btn_free : R.drawable.talksend_btn_no_free);
      } else if (this.page.sendButton.getVisibility() == View.GONE) {
        this.page.talkSendButton.setVisibility(View.GONE);
        this.page.sendButton.setVisibility(View.VISIBLE);
        this.page.sendButton.setBackgroundResource(this.page.freeSend ? R.drawable.send_btn_free : R.drawable.send_btn_no_free);
      }
    }
    // For example, any single character gives true and an emptied field gives false.
    boolean isInput = s.length() > 0;
    this.page.updateContactIndex(isInput);
  }
  
  @Override
  public void beforeTextChanged(CharSequence aS, int aStart, int aCount, int aAfter) {
  }
  
  @Override
  public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    boolean isAvailable;
    // This reads messageEdit itself, not the CharSequence passed in.
    if (this.page.messageEdit.length() > 0) {
      isAvailable = true;
    } else {
      isAvailable = false;
    }
    if (isAvailable) {
      this.page.talkSendButton.setVisibility(View.GONE);
      this.page.sendButton.setVisibility(View.VISIBLE);
      this.page.sendButton.setBackgroundResource(this.page.freeSend ? R.drawable.send_btn_free : R.drawable.send_btn_no_free);
    }
    // Runs on every change, so send is disabled whenever messageEdit is empty, even if attachments
    // exist.
    this.page.sendButton.setEnabled(isAvailable);
  }
}
