/*
 * Keeps the owner's phone entry for one input field in step with that field's text after each
 * edit. The key is the input's hashCode, the same key RemoveFieldRowListener computes from the
 * same EditText, so a removed row finds and drops this entry.
 */
package com.gexin.im.ui.setting.card;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stores phone entries keyed by the input's hashCode, trimmed, with type "2";
 * blanking the field removes the entry.
 */
class NativeCardNewPhoneTextWatcher implements TextWatcher
{
	final NativeCardPage owner;
	final EditText input;
	
	NativeCardNewPhoneTextWatcher(NativeCardPage owner, EditText input)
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
		// Whitespace-only text counts as blank: "  555 " is stored as {"555","2"}, while "   "
		// removes the entry.
		if (!"".equals(s.toString().trim()))
		{
			String[] entry = new String[] { s.toString().trim(), String.valueOf(2) };
			owner.putPhoneEntry(Integer.valueOf(input.hashCode()), entry);
		}
		else
			owner.removePhoneEntry(Integer.valueOf(input.hashCode()));
	}
}
