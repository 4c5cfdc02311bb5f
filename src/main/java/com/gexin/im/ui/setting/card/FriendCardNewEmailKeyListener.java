/*
 * Limits FriendCardEditor input to the characters of the digits string resource, because
 * NumberKeyListener filters typed characters against getAcceptedChars. The returned 1 equals
 * InputType.TYPE_CLASS_TEXT.
 */
package com.gexin.im.ui.setting.card;

import android.text.method.NumberKeyListener;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class FriendCardNewEmailKeyListener
	extends NumberKeyListener
{
	
	final FriendCardEditor owner;
	
	FriendCardNewEmailKeyListener(FriendCardEditor owner)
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
