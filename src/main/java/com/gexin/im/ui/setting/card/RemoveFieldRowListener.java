/*
 * Removes one phone row. It drops the owner's phone entry keyed by the input's hashCode, which
 * matches the key NativeCardNewPhoneTextWatcher stores under, and then takes the row and its
 * dashed divider out of the owner's phoneContainer.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gexin.im.DashedLine;

class RemoveFieldRowListener implements android.view.View.OnClickListener
{
	final NativeCardPage owner;
	final EditText input;
	final LinearLayout row;
	final DashedLine divider;
	
	RemoveFieldRowListener(NativeCardPage owner, EditText input, LinearLayout row, DashedLine divider)
	{
		this.owner = owner;
		this.input = input;
		this.row = row;
		this.divider = divider;
	}
	
	@Override
	public void onClick(View v)
	{
		// 移除电话条目
		owner.removePhoneEntry(Integer.valueOf(input.hashCode()));
		
		owner.phoneContainer.removeView(row);
		owner.phoneContainer.removeView(divider);
	}
}
