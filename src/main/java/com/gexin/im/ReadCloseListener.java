/*
 * Broadcasts command 9 for this contact id and phone on action im.gexin.action. It then dismisses
 * the dialog and calls showNextMessage, keeping the remaining queue.
 */
package com.gexin.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

class ReadCloseListener implements View.OnClickListener
{
	final MrReceiveMsgDialogActivity activity;
	final int contactId;
	final String phone;
	
	ReadCloseListener(MrReceiveMsgDialogActivity activity, int contactId, String phone)
	{
		this.activity = activity;
		this.contactId = contactId;
		this.phone = phone;
	}
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", 9);
		bundle.putInt("cID", contactId);
		bundle.putString("phone", phone);
		bundle.putBoolean("checkOnline", false);
		bundle.putInt("openNum", 1);
		// The single bundle is wrapped in a one-element list under the extra named bundle, so the
		// receiver always reads a list. checkOnline false and openNum 1 go along with it.
		ArrayList<Bundle> bundleList = new ArrayList<Bundle>();
		bundleList.add(bundle);
		Intent broadcast = new Intent("im.gexin.action");
		broadcast.putParcelableArrayListExtra("bundle", bundleList);
		activity.sendBroadcast(broadcast);
		
		activity.dialog.dismiss();
		activity.showNextMessage();
		
	}
	
}
