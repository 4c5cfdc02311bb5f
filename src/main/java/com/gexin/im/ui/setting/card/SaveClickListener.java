/*
 * Handles the save tap. It hides the soft keyboard using modifyCardTitle's window token, calls
 * saveContact only when hasChanges reports edits, and then leaves the page the same way
 * DialogDismissListener does: it pops the page stack and, if the popped id is 156, pops once more.
 */
package com.gexin.im.ui.setting.card;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SaveClickListener implements android.view.View.OnClickListener
{
	final NativeCardPage owner;

	SaveClickListener(NativeCardPage owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		InputMethodManager imm = (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(owner.modifyCardTitle.getWindowToken(), 0);

		if (owner.hasChanges())
			owner.saveContact();

		/** 从栈移除当前页面 */
		int pageId = owner.activity.popPageId();
		if (pageId == 156)
			owner.activity.switchPage(0, owner.activity.popPageId());
		else
			owner.activity.switchPage(0, pageId);
	}
}
