package com.gexin.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows ACTION_HEADSET_PLUG: while a headset is plugged in ("state" 1) voice plays through it,
 * so the chat page's proximity sensor must not switch the loudspeaker.
 */
class HeadsetPlugReceiver extends BroadcastReceiver
{
	final GexinMainActivity activity;

	HeadsetPlugReceiver(GexinMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		activity.proximityDisabled = intent.getIntExtra("state", 0) == 1;
	}
}
