package com.gexin.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * Sends command 9 for this contact, like ReadListener, then closes the current message and moves
 * to the next queued one, leaving the rest of the queue intact.
 */
class CloseButtonListener implements View.OnClickListener
{
	final MrReceiveMsgDialogActivity activity;
	final int contactId;
	final String phone;
	
	CloseButtonListener(MrReceiveMsgDialogActivity activity, int contactId, String phone)
	{
		this.activity = activity;
		this.contactId = contactId;
		this.phone = phone;
	}
	@Override
	public void onClick(View v) 
	{
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", 9);
		bundle.putInt("cID", contactId);
		bundle.putString("phone", phone);
		bundle.putBoolean("checkOnline", false);
		bundle.putInt("openNum", 1);
		ArrayList<Bundle> bundleList = new ArrayList<Bundle>();
		bundleList.add(bundle);
		Intent broadcast = new Intent("im.gexin.action");
		broadcast.putParcelableArrayListExtra("bundle", bundleList);
		activity.sendBroadcast(broadcast);
		
		// Dismiss comes first, then showNextMessage presents the following message.
		activity.dialog.dismiss();
		activity.showNextMessage();
	}
}
