package com.gexin.im.ui.chats;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
	final ChatsFragment owner;

	ShowDialogClickListener(ChatsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// The filter dialog is created on first click and reused afterwards.
		if (this.owner.activity.filterDialog == null) {
			this.owner.activity.createFilterDialog();
		}
		this.owner.activity.filterDialog.show();
	}
}
