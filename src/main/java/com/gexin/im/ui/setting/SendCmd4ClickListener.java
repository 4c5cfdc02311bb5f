package com.gexin.im.ui.setting;

import android.os.Bundle;
import android.view.View;

/**
 * Sends command 4 to the owner's command target first, then closes dialog4.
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
		listener.owner.commandTarget.handleCommand(bundle);
		listener.owner.dialog4.dismiss();
	}

}
