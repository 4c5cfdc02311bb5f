/*
 * Forwards a click to the owning BlacklistPage so it builds and shows the add-number dialog.
 */
package com.gexin.im.ui.setting;

import android.view.View;

class AddBlacklistClickListener implements View.OnClickListener {
	AddBlacklistClickListener(BlacklistPage page_) {
		page = page_;
	}
	
	final BlacklistPage page;

	@Override
	public void onClick(View v) {
		page.showAddDialog();
	}

}
