/*
 * On any touch of the field it is attached to, leaves emoji mode. It restores resize mode, clears
 * faceShown, resets the face icon and focuses messageEdit. It then shows talk-send when there is
 * no text, no attachment and at most one selected entry.
 */
package com.gexin.im.ui.newmsg;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.gexin.im.R;

class InputTouchListener implements View.OnTouchListener {
  final NewMsgPage page;

  InputTouchListener(NewMsgPage page) {
    this.page = page;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The layout resizes for the keyboard while the emoji state
    // is cleared.
    this.page.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    page.faceShown = false;
    page.faceButton.setImageResource(R.drawable.face);
    page.messageEdit.requestFocus();

    if (page.messageEdit.getText().length() == 0 && page.attachments.isEmpty() && this.page.selectedPhones.size() <= 1) {
      page.sendButton.setVisibility(View.GONE);
      page.talkSendButton.setVisibility(View.VISIBLE);
      page.talkSendButton.setBackgroundResource(this.page.freeSend?R.drawable.talksend_btn_free:R.drawable.talksend_btn_no_free);
    }

    // Returning false leaves the touch unconsumed, so the field still handles it itself.
    return false;
  }
}
