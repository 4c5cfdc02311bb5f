package com.gexin.im.ui.setting;

import android.os.Bundle;
import android.view.View;

/**
 * Sends command 4 to the service (through the activity) first, then closes uploadDialog.
 */
class SendCmd4ClickListener implements View.OnClickListener {
	
	SendCmd4ClickListener(ContactsActionClickListener listener_) {
		listener = listener_;
	}
	
	final ContactsActionClickListener listener;

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", 4);
		listener.owner.activity.sendBundleBroadcast(bundle);
		listener.owner.uploadDialog.dismiss();
	}

}
