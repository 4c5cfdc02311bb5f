/*
 * When the owner's dialog closes, pops a page id from the activity's stack and switches to it. If
 * the popped id is 156, it pops once more and switches to that next id instead.
 */
package com.gexin.im.ui.setting.card;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener
{
	final NativeCardPage owner;

	DialogDismissListener(NativeCardPage owner)
	{
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		/** 从栈移除当前页面 */
		int pageId = owner.activity.popPageId();
		if (pageId == 156)
			owner.activity.switchPage(0, owner.activity.popPageId());
		else
			owner.activity.switchPage(0, pageId);
	}
}
