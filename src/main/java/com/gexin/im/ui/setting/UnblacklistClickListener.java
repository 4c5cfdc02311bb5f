package com.gexin.im.ui.setting;

import android.view.View;

import im.gexin.talk.contact2.BlacklistManager;

class UnblacklistClickListener implements View.OnClickListener {
	UnblacklistClickListener(BlacklistViewHolder holder_) {
		holder = holder_;
	}
	
	final BlacklistViewHolder holder;

	@Override
	public void onClick(View v) {
		// Removes the number bound at click time, then sets blacklistPage to page 0.
		BlacklistManager.getInstance().removePhone(holder.entry.phone);
		holder.adapter.activity.blacklistPage.setCurrentPage(0);
	}

	
}
