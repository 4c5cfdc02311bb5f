/*
 * Removes one email row. It deletes the owner's email entry keyed by the input's hashCode, which
 * is the key NativeCardNewEmailTextWatcher stores under, and then removes the row and its divider
 * from the owner's emailContainer.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gexin.im.DashedLine;

class RemoveNewEmailRowClickListener implements android.view.View.OnClickListener
{
	final NativeCardPage owner;
	final EditText input;
	final LinearLayout row;
	final DashedLine divider;
	
	RemoveNewEmailRowClickListener(NativeCardPage owner, EditText input, LinearLayout row, DashedLine divider)
	{
		this.owner = owner;
		this.input = input;
		this.row = row;
		this.divider = divider;
	}

	@Override
	public void onClick(View v)
	{
		/*
		 * 移除电子邮箱条目
		 */
		owner.removeEmailEntry(Integer.valueOf(input.hashCode()));

		owner.emailContainer.removeView(row);
		owner.emailContainer.removeView(divider);
	}
}
