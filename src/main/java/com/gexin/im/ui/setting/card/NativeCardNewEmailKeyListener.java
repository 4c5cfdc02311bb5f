/*
 * Limits NativeCardPage input to the characters of the digits string resource through
 * NumberKeyListener. Returning TYPE_CLASS_TEXT asks for a text keyboard rather than a number pad.
 */
package com.gexin.im.ui.setting.card;

import android.text.InputType;
import android.text.method.NumberKeyListener;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class NativeCardNewEmailKeyListener extends NumberKeyListener
{
	final NativeCardPage owner;
	
	NativeCardNewEmailKeyListener(NativeCardPage owner)
	{
		this.owner = owner;
	}
	
	@Override
	protected char[] getAcceptedChars()
	{
		return ResourceHolder.resources.getString(R.string.digits).toCharArray();
	}

	@Override
	public int getInputType()
	{
		return InputType.TYPE_CLASS_TEXT;
	}
}
