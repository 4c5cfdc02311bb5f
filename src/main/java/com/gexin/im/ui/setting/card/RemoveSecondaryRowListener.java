/*
 * Removes one email row from a FriendCardEditor. The editor's email keyed by the input's hashCode
 * is removed through removeEmail, and then the row and its divider leave that editor's
 * emailContainer, so a deleted row leaves neither data nor views behind.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gexin.im.DashedLine;

class RemoveSecondaryRowListener implements android.view.View.OnClickListener
{
	final FriendCardEditor owner;
	final EditText input;
	final LinearLayout row;
	final DashedLine divider;
	
	RemoveSecondaryRowListener(FriendCardEditor owner, EditText input, LinearLayout row, DashedLine divider)
	{
		this.owner = owner;
		this.input = input;
		this.row = row;
		this.divider = divider;
	}
	
	@Override
	public void onClick(View v)
	{
		// 移除电子邮箱条目
		owner.removeEmail(Integer.valueOf(input.hashCode()));
		
		owner.emailContainer.removeView(row);
		owner.emailContainer.removeView(divider);
	}
}
