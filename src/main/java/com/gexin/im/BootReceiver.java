package com.gexin.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The phone's start: with the settings' Autostart on ("autostart" in the locale.gexin.im
 * preferences, on until turned off), starts GexinMainService as GexinMainActivity.onResume does.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context.getSharedPreferences("locale.gexin.im", Context.MODE_MULTI_PROCESS).getBoolean("autostart", true)) {
			context.startService(new Intent(context, GexinMainService.class).setAction("GexinMainService"));
		}
	}
}
