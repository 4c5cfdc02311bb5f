/*
 * Deletes an email row of FriendCardEditor and removes its layout and dashed separator from
 * emailContainer.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;
import android.widget.LinearLayout;

import com.gexin.im.DashedLine;

class SecondFieldRemoveListener
	implements View.OnClickListener
{
	
	final FriendCardEditor owner;
	final LinearLayout layout;
	final DashedLine line;
	
	SecondFieldRemoveListener(FriendCardEditor owner, LinearLayout layout, DashedLine line)
	{
		this.owner = owner;
		this.layout = layout;
		this.line = line;
	}

	@Override
	public void onClick(View v)
	{
		// The removed key is the hashCode of owner.emailItems, since this listener holds no row
		// field.
		owner.removeEmail(Integer.valueOf(owner.emailItems.hashCode()));
		owner.emailContainer.removeView(layout);
		owner.emailContainer.removeView(line);
	}
}
