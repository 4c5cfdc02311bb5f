package com.gexin.im.ui.setting.card;

import android.view.View;

/**
 * Back button: returns to the page popped from the activity's page stack.
 */
class BackClickListener implements View.OnClickListener
{
	final MyCardPage page;

	BackClickListener(MyCardPage page)
	{
		this.page = page;
	}

	@Override
	public void onClick(View v)
	{
		/** 切换 */
		page.activity.switchPage(0, page.activity.popPageId());
	}
}
