/*
 * Syncs one FriendCardEditor email field into its email entries, keyed by the field's hashCode.
 * Non-blank input is stored trimmed with the tag "4", and input that trims to empty removes the
 * key.
 */
package com.gexin.im.ui.setting.card;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class SecondFieldTextWatcher
	implements TextWatcher
{
	
	final FriendCardEditor owner;
	final EditText input;
	
	SecondFieldTextWatcher(FriendCardEditor owner, EditText input)
	{
		this.owner = owner;
		this.input = input;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable content)
	{
		String numberText = content.toString().trim();
		
		if (!"".equals(numberText))
		{
			// For example, " x " is stored as {"x", "4"}.
			String tag = String.valueOf(4);
			String[] val = { content.toString().trim(), tag };
			owner.addEmail(Integer.valueOf(input.hashCode()), val);
		}
		else
		{
			owner.removeEmail(Integer.valueOf(input.hashCode()));
		}
	}
}
