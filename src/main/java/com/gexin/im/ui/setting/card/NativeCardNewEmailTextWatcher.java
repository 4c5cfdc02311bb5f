package com.gexin.im.ui.setting.card;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores email entries keyed by the input's hashCode, trimmed, with type "4";
 * blank text removes the entry so a cleared field leaves nothing behind.
 */
class NativeCardNewEmailTextWatcher implements TextWatcher
{
	final NativeCardPage owner;
	final EditText input;

	NativeCardNewEmailTextWatcher(NativeCardPage owner, EditText input)
	{
		this.owner = owner;
		this.input = input;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		String trimmedText = s.toString().trim();
		
		if (!"".equals(trimmedText))
		{
			String[] entry = new String[] { trimmedText, String.valueOf(4) };
			owner.putEmailEntry(Integer.valueOf(input.hashCode()), entry);
		}
		else
			owner.removeEmailEntry(Integer.valueOf(input.hashCode()));
	}
}
