/*
 * Confirm handler for the delete dialog: it broadcasts command 7 with the message's sub-type as
 * msgID and its source as cID, then closes the dialog.
 */
package com.gexin.im.ui.chatcontents;

import android.os.Bundle;
import android.view.View;

class ConfirmDeleteClickListener implements View.OnClickListener {
	final DeleteClickListener owner;

	ConfirmDeleteClickListener(DeleteClickListener owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", 7);
		bundle.putInt("msgID", owner.owner.message.getSubType());
		bundle.putInt("cID", owner.owner.message.getSource());
		// Only relation 3 marks the message as not sent (isSend false); every other relation sends
		// true.
		if (owner.owner.message.getRelation() == 3) {
			bundle.putBoolean("isSend", false);
		} else {
			bundle.putBoolean("isSend", true);
		}
		owner.owner.adapter.page.activity.sendBundleBroadcast(bundle);
		owner.owner.popupDialog.dismiss();
	}
}
