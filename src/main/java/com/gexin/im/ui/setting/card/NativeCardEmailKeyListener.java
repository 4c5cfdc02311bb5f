/*
 * Limits typing to the characters of the digits string resource, which is read again on each
 * getAcceptedChars call. It reports input type 1, which is InputType.TYPE_CLASS_TEXT.
 */
package com.gexin.im.ui.setting.card;

import android.text.method.NumberKeyListener;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class NativeCardEmailKeyListener
	extends NumberKeyListener
{
	
	final NativeCardPage owner;
	
	NativeCardEmailKeyListener(NativeCardPage owner)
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
		return 1;
	}
}
