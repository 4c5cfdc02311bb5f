/*
 * Handles a tap on the card page's edit button by asking the activity to switchPage(151, 152).
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class EditClickListener implements View.OnClickListener
{
	final MyCardPage page;

	EditClickListener(MyCardPage page)
	{
		this.page = page;
	}

	@Override
	public void onClick(View v)
	{
		/** 切换 */
		page.activity.switchPage(151, 152);
	}
}
