/*
 * Deletes one phone row of FriendCardEditor. It first drops the phone entry keyed by the row
 * field's hashCode, then removes the row layout and its dashed separator from phoneContainer.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gexin.im.DashedLine;

class FirstFieldRemoveListener
	implements View.OnClickListener
{
	
	final FriendCardEditor owner;
	final EditText input;
	final LinearLayout layout;
	final DashedLine line;
	
	FirstFieldRemoveListener(FriendCardEditor owner, EditText input, LinearLayout layout, DashedLine line)
	{
		this.owner = owner;
		this.input = input;
		this.layout = layout;
		this.line = line;
	}

	@Override
	public void onClick(View v)
	{
		owner.removePhone(Integer.valueOf(input.hashCode()));
		owner.phoneContainer.removeView(layout);
		owner.phoneContainer.removeView(line);
	}
}
