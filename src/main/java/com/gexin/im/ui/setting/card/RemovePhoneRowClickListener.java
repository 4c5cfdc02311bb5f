/*
 * Deletes an added phone row of NativeCardPage. It removes the phone entry keyed by the row
 * field's hashCode, then detaches the row layout and its dashed separator from phoneContainer.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gexin.im.DashedLine;

class RemovePhoneRowClickListener
	implements View.OnClickListener
{
	
	final NativeCardPage owner;
	final EditText input;
	final LinearLayout layout;
	final DashedLine line;
	
	RemovePhoneRowClickListener(NativeCardPage owner, EditText input, LinearLayout layout, DashedLine line)
	{
		this.owner = owner;
		this.input = input;
		this.layout = layout;
		this.line = line;
	}

	@Override
	public void onClick(View previousView)
	{
		owner.removePhoneEntry(Integer.valueOf(input.hashCode()));
		owner.phoneContainer.removeView(layout);
		owner.phoneContainer.removeView(line);
	}
}
