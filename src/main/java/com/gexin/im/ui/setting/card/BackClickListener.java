package com.gexin.im.ui.setting.card;

import android.view.View;

/**
 * Returns to whatever page id the activity's popPageId yields. Serves the back button of
 * ChatSettingPanel (parent) and of MyCardPage (page); the other field stays null.
 */
class BackClickListener implements View.OnClickListener {
	final ChatSettingPanel parent;
	final MyCardPage page;

	BackClickListener(ChatSettingPanel parent) {
		this.parent = parent;
		this.page = null;
	}

	BackClickListener(MyCardPage page)
	{
		this.parent = null;
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		if (this.parent != null) {
			this.parent.activity.switchPage(0, this.parent.activity.popPageId());
		} else {
			/** 切换 */
			page.activity.switchPage(0, page.activity.popPageId());
		}
	}
}
