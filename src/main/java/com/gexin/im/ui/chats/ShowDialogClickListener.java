package com.gexin.im.ui.chats;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
	final ChatsFragment owner;

	ShowDialogClickListener(ChatsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// The register dialog is created on first click and reused afterwards.
		if (this.owner.activity.registerDialog == null) {
			this.owner.activity.showRegisterDialog();
		}
		this.owner.activity.registerDialog.show();
	}
}
