package com.gexin.im.ui.chats;

import android.os.Bundle;
import android.view.View;

class ShowPanelClickListener implements View.OnClickListener {
	final ChatsFragment owner;

	ShowPanelClickListener(ChatsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Command 23 is sent to the activity first. Then the progress dialog shows, created only once.
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", 23);
		this.owner.activity.sendBundleBroadcast(bundle);
		if (this.owner.activity.progressDialog == null) {
			this.owner.activity.createUpdateProgress();
		}
		this.owner.activity.progressDialog.show();
	}
}
