/*
 * Finishes FriendCardEditor. It hides the soft keyboard, saves only when hasChanges reports edits,
 * and then returns to the previously recorded page.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FriendCardDoneClickListener
	implements View.OnClickListener
{
	
	final FriendCardEditor owner;
	
	FriendCardDoneClickListener(FriendCardEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		InputMethodManager imDet = (InputMethodManager) owner.activity.getSystemService("input_method");
		imDet.hideSoftInputFromWindow(owner.titleView.getWindowToken(), 0);
		if (owner.hasChanges())
		{
			owner.save();
		}
		int lastPage = owner.activity.popPageId();
		// When the popped id is 153, the id popped after it is used instead, so page 153 is
		// skipped on the way back.
		if (lastPage == 153)
		{
			owner.activity.switchPage(0, owner.activity.popPageId());
		}
		else
		{
			owner.activity.switchPage(0, lastPage);
		}
	}
}
