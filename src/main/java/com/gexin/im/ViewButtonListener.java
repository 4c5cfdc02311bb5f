/*
 * The openWeb value picks one of two paths. When true, the listener opens the AppConfig web
 * address as a browsable VIEW intent in a new task, broadcasts command 9 for this contact and
 * phone, sets paused, dismisses the dialog and shows the next queued message. When false, it
 * starts contentIntent, dismisses the dialog and empties pendingMessages, so no further queued
 * message is shown.
 */
package com.gexin.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.gexin.im.ui.AppConfig;

import java.util.ArrayList;

class ViewButtonListener implements View.OnClickListener
{
	final MrReceiveMsgDialogActivity activity;
	final boolean openWeb;
	final int contactId;
	final String phone;
	
	ViewButtonListener(MrReceiveMsgDialogActivity activity, boolean openWeb, int contactId, String phone)
	{
		this.activity = activity;
		this.openWeb = openWeb;
		this.contactId = contactId;
		this.phone = phone;
	}
	@Override
	public void onClick(View v) 
	{
		if (openWeb)
		{
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(AppConfig.getTaobaoUrl()));
			activity.startActivity(intent);
			
			Bundle bundle = new Bundle();
			bundle.putInt("cmd", 9);
			bundle.putInt("cID", contactId);
			bundle.putString("phone", phone);
			bundle.putBoolean("checkOnline", false);
			bundle.putInt("openNum", 1);
			// One bundle in a one-element list under extra bundle; checkOnline is false and
			// openNum is 1.
			ArrayList<Bundle> bundleList = new ArrayList<Bundle>();
			bundleList.add(bundle);
			Intent broadcast = new Intent("im.gexin.action");
			broadcast.putParcelableArrayListExtra("bundle", bundleList);
			activity.sendBroadcast(broadcast);
			
			// Set before the dismiss, so paused is already true when showNextMessage runs.
			activity.paused = true;
			activity.dialog.dismiss();
			activity.showNextMessage();
		}
		else
		{
			activity.startActivity(activity.contentIntent);
			activity.dialog.dismiss();
			MrReceiveMsgDialogActivity.pendingMessages.clear();
		}
	}
	
}
