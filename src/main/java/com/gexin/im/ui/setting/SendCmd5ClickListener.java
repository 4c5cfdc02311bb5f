package com.gexin.im.ui.setting;

import android.os.Bundle;
import android.view.View;

/**
 * Sends command 5 to the service (through the activity) first, then closes downloadDialog.
 */
class SendCmd5ClickListener implements View.OnClickListener {
	SendCmd5ClickListener(ContactsActionClickListener listener_) {
		listener = listener_;
	}
	
	final ContactsActionClickListener listener;

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", 5);
		listener.owner.activity.sendBundleBroadcast(bundle);
		listener.owner.downloadDialog.dismiss();
	}

}
