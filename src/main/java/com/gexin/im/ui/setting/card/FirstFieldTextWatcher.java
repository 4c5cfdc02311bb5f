/*
 * Syncs one FriendCardEditor phone field into its phone entries, keyed by the field's hashCode.
 * Non-blank input is stored trimmed with the tag "2", and input that trims to empty removes the
 * key.
 */
package com.gexin.im.ui.setting.card;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class FirstFieldTextWatcher
	implements TextWatcher
{
	
	final FriendCardEditor owner;
	final EditText input;
	
	FirstFieldTextWatcher(FriendCardEditor owner, EditText input)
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
			// For example, " 138 " is stored as {"138", "2"}.
			String tag = String.valueOf(2);
			String[] val = { content.toString().trim(), tag };
			owner.addPhone(Integer.valueOf(input.hashCode()), val);
		}
		else
		{
			owner.removePhone(Integer.valueOf(input.hashCode()));
		}
	}
}
