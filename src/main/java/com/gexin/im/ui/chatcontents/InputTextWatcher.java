/*
 * Swaps the chat input bar between the talk button and the send button as the typed text changes,
 * taking into account keyboard visibility, the face panel and the free mode flag.
 */
package com.gexin.im.ui.chatcontents;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.gexin.im.R;

class InputTextWatcher implements TextWatcher
{
	final ChatContentsPage page;

	InputTextWatcher(ChatContentsPage p){
		super();
		this.page = p;
	}

	public final void afterTextChanged(Editable s)
	{
		// While the keyboard is shown, edits skip the button swap.
		if(!this.page.inputEdit.isKeyboardHidden())
			return;
		// With empty text and the face panel closed, the talk button and hint are restored. The
		// drawable and hint both follow freeMode.
		if(s.length() == 0 && !this.page.faceLayoutShown)
		{
			this.page.sendButton.setVisibility(View.GONE);
			this.page.talkSendButton.setVisibility(View.VISIBLE);
			this.page.talkSendButton.setBackgroundResource(this.page.freeMode ? R.drawable.talksend_btn_free : R.drawable.talksend_btn_no_free);
			this.page.inputEdit.setHint(this.page.freeMode ? this.page.editHintFree : this.page.editHintNoFree);
		} else
		{
			// Any text, or an open face panel, shows the send button instead.
			this.page.talkSendButton.setVisibility(View.GONE);
			this.page.sendButton.setVisibility(View.VISIBLE);
			this.page.sendButton.setBackgroundResource(this.page.freeMode ? R.drawable.send_btn_free : R.drawable.send_btn_no_free);
		}
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// This runs even while the keyboard is shown, so send is enabled exactly when the field
		// holds text.
		boolean textLength = this.page.inputEdit.length() > 0;
		if(textLength)
		{
			this.page.talkSendButton.setVisibility(View.GONE);
			this.page.sendButton.setVisibility(View.VISIBLE);
			this.page.sendButton.setBackgroundResource(this.page.freeMode ? R.drawable.send_btn_free : R.drawable.send_btn_no_free);
		}
		// For one edit, this runs before afterTextChanged. Clearing the field with the keyboard
		// hidden therefore first disables send, then swaps in the talk button.
		this.page.sendButton.setEnabled(textLength);
	}
}
