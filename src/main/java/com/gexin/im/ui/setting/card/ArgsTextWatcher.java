/*
 * Mirrors one phone field of NativeCardPage into its phone entries on every edit, keyed by the
 * field's hashCode so each row keeps its own entry. Non-blank text is stored trimmed, paired with
 * the label texts[1]. Text that trims to empty removes the entry, so a field of spaces counts as
 * cleared.
 */
package com.gexin.im.ui.setting.card;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class ArgsTextWatcher
	implements TextWatcher
{
	
	final NativeCardPage owner;
	final EditText input;
	final String[] texts;
	
	ArgsTextWatcher(NativeCardPage owner, EditText input, String[] texts)
	{
		this.owner = owner;
		this.input = input;
		this.texts = texts;
	}

	@Override
	public void afterTextChanged(Editable content)
	{
		String numberText = content.toString().trim();
		
		if (!"".equals(numberText))
		{
			// For example, typing " 555 " stores {"555", texts[1]}; only texts[1] is ever read
			// from the array.
			owner.putPhoneEntry(Integer.valueOf(input.hashCode()), new String[] { content.toString().trim(), texts[1] });
		}
		else
		{
			owner.removePhoneEntry(Integer.valueOf(input.hashCode()));
		}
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
