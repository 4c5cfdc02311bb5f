/*
 * Tracks NativeCardPage's primary phone field. Every edit copies the trimmed text into
 * owner.phone, including an empty string.
 */
package com.gexin.im.ui.setting.card;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class NativeCardPrimaryPhoneTextWatcher
	implements TextWatcher
{
	
	final NativeCardPage owner;
	final EditText input;
	
	NativeCardPrimaryPhoneTextWatcher(NativeCardPage owner, EditText input)
	{
		this.owner = owner;
		this.input = input;
	}

	@Override
	public void afterTextChanged(Editable content)
	{
		String numberText = content.toString().trim();
		
		// A blank field also removes its phone entry keyed by the field's hashCode; non-blank text
		// never adds an entry here.
		if ("".equals(numberText))
		{
			owner.removePhoneEntry(Integer.valueOf(input.hashCode()));
		}
		
		owner.phone = content.toString().trim();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
