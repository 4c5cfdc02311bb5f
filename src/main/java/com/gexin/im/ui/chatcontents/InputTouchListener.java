/*
 * A touch on the chat input field switches the bar from the face panel back to keyboard mode.
 */
package com.gexin.im.ui.chatcontents;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.gexin.im.R;

class InputTouchListener implements View.OnTouchListener
{
	final ChatContentsPage page;

	InputTouchListener(ChatContentsPage p){
		super();
		this.page = p;
	}

	public boolean onTouch(View v, MotionEvent arg1)
	{
		// Resize mode lets the layout shrink above the keyboard that the touch opens.
		this.page.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.page.faceLayoutShown = false;
		this.page.inputEdit.requestFocus();
		this.page.faceButton.setImageResource(R.drawable.face);
		// The talk button replaces send only with empty text, no pending attachments and a
		// conversation that is not blocked.
		if(this.page.inputEdit.getText().length() == 0 && (this.page.pendingBundles.isEmpty() && !this.page.currentConversation.isBlocked()))
		{
			this.page.sendButton.setVisibility(View.GONE);
			this.page.talkSendButton.setVisibility(View.VISIBLE);
			this.page.talkSendButton.setBackgroundResource(this.page.freeMode ? R.drawable.talksend_btn_free : R.drawable.talksend_btn_no_free);
		}
		// Returning false leaves the touch to the field itself, so cursor placement and the
		// keyboard still work.
		return false;
	}
}
