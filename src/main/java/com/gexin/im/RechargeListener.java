/*
 * The openWeb value chosen at construction decides the outcome. When true, the listener opens the
 * AppConfig web address in a browsable VIEW intent and broadcasts command 9 for this contact, as
 * ReadListener does. It then sets the activity's paused flag and moves to the next queued message.
 * When false, it starts the activity's contentIntent, dismisses the dialog and clears every
 * pending message.
 */
package com.gexin.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.gexin.im.ui.AppConfig;

import java.util.ArrayList;

class RechargeListener implements View.OnClickListener
{
	final boolean openWeb;
	final MrReceiveMsgDialogActivity activity;
	final int contactId;
	final String phone;
	
	RechargeListener(MrReceiveMsgDialogActivity activity, boolean openWeb, int contactId, String phone)
	{
		this.activity = activity;
		this.openWeb = openWeb;
		this.contactId = contactId;
		this.phone = phone;
	}
	@Override
	public void onClick(View v) {
		if (openWeb)
		{
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// The browser is launched in a new task, apart from this activity's task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(AppConfig.getTaobaoUrl()));
			activity.startActivity(intent);
			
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
			
			// paused is set before dismissing, so it is already true when showNextMessage runs.
			activity.paused = true;
			activity.dialog.dismiss();
			activity.showNextMessage();
		}
		else
		{
			activity.startActivity(activity.contentIntent);
			activity.dialog.dismiss();
			// Clearing here drops all queued messages; the activity itself is not finished by this
			// listener.
			MrReceiveMsgDialogActivity.pendingMessages.clear();
		}
		
	}
	
}
