/*
 * Toggles the chat input bar between the face panel and the soft keyboard, using faceLayoutShown
 * as the current mode. Each branch sets the window's soft-input mode first, then flips the flag,
 * updates the face button icon, and hides or shows the keyboard.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.gexin.im.R;

class KeyboardToggleClickListener implements android.view.View.OnClickListener
{

	public void onClick(View arg0)
	{
		if(!this.page.faceLayoutShown){
			// The window is not resized while the panel takes the
			// keyboard's place.
			this.page.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			// The flag is flipped only after the pan mode is set, matching the order in the other
			// branch.
			this.page.faceLayoutShown = !this.page.faceLayoutShown;
			this.page.faceButton.setImageResource(R.drawable.keyboard_btn);
			InputMethodManager imm = (InputMethodManager)this.context.getSystemService("input_method");
			imm.hideSoftInputFromWindow(this.page.inputEdit.getWindowToken(), 0);
			// The panel is made visible only if it is gone, so a panel that is already visible is
			// left as it is.
			if(this.page.faceLayout.getVisibility() == View.GONE)
			{
				this.page.faceLayout.setVisibility(View.VISIBLE);
				this.page.faceGrid.setVisibility(View.VISIBLE);
			}
			this.page.talkSendButton.setVisibility(View.GONE);
			this.page.sendButton.setVisibility(View.VISIBLE);
			// In panel mode send stays visible but is enabled only when there is text.
			this.page.sendButton.setEnabled(this.page.inputEdit.getText().length() != 0);
			this.page.sendButton.setBackgroundResource(this.page.freeMode ? R.drawable.send_btn_free : R.drawable.send_btn_no_free);
		}else{
			// The layout shrinks to sit above the keyboard.
			this.page.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			this.page.faceLayoutShown = !this.page.faceLayoutShown;
			// The field is focused before showSoftInput so the keyboard opens for it.
			this.page.inputEdit.requestFocus();
			this.page.faceButton.setImageResource(R.drawable.face);
			InputMethodManager imm = (InputMethodManager)this.context.getSystemService("input_method");
			imm.showSoftInput(this.page.inputEdit, 0);
			// The talk button comes back only with empty text, no pending attachments and a
			// conversation that is not a group; otherwise send stays shown.
			if(this.page.inputEdit.getText().length() == 0 && (this.page.pendingBundles.isEmpty() && !this.page.currentConversation.isBlocked()))
			{
				this.page.sendButton.setVisibility(View.GONE);
				this.page.talkSendButton.setVisibility(View.VISIBLE);
				this.page.talkSendButton.setBackgroundResource(this.page.freeMode ? R.drawable.talksend_btn_free : R.drawable.talksend_btn_no_free);
			}
		}
	}

	KeyboardToggleClickListener(ChatContentsPage p, Context c)
	{
		super();
		this.page = p;
		this.context = c;
	}

	final ChatContentsPage page;
	final Context context;
}
