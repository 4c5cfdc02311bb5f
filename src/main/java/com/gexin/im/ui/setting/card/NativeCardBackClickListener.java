/*
 * Returns from the native card to the page id popped from the activity. It does not do the extra
 * pop past 153 that the editor's return does.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class NativeCardBackClickListener
	implements View.OnClickListener
{
	
	final NativeCardView owner;
	
	NativeCardBackClickListener(NativeCardView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.activity.switchPage(0, owner.activity.popPageId());
	}
}
