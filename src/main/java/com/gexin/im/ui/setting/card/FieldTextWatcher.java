/*
 * Keeps NativeCardPage's email entries in step with one email field, keyed by the field's
 * hashCode. Non-blank text is stored trimmed with the label texts[1]. Text that trims to empty
 * removes the entry, so a field holding only spaces counts as cleared.
 */
package com.gexin.im.ui.setting.card;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class FieldTextWatcher
	implements TextWatcher
{
	
	final NativeCardPage owner;
	final EditText input;
	final String[] texts;
	
	FieldTextWatcher(NativeCardPage owner, EditText input, String[] texts)
	{
		this.owner = owner;
		this.input = input;
		this.texts = texts;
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
			owner.putEmailEntry(Integer.valueOf(input.hashCode()), new String[] { content.toString().trim(), texts[1] });
		}
		else
		{
			owner.removeEmailEntry(Integer.valueOf(input.hashCode()));
		}
	}
}
