package com.gexin.im.ui.setting.card;

import android.view.View;

/**
 * Returns to whatever page id the activity's popPageId yields.
 */
class BackClickListener implements View.OnClickListener {
	final ChatSettingPanel parent;

	BackClickListener(ChatSettingPanel parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		this.parent.activity.switchPage(0, this.parent.activity.popPageId());
	}
}
