/*
 * Delayed task that copies the subscriber and device IDs from the telephony service into
 * BasicDataManager's static fields, clears retryPending, sets loginBlocked and tries to connect at
 * once. A connectNow result of 1 resets retryCount, 0 queues a fresh TypedTask and wakes the I/O
 * service, and any other value leaves the state as it is.
 */
package com.gexin.im;

import android.content.Context;
import android.telephony.TelephonyManager;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.task2.TypedTask;
import im.gexin.talk.task3.DelayedTask;

class PhoneInfoTask extends DelayedTask
{
	final GexinMainService mainService;

	PhoneInfoTask(final GexinMainService service, final long deadline)
	{
		super(deadline);
		mainService = service;
	}

	@Override
	protected void execute()
	{
		final TelephonyManager tm = (TelephonyManager) mainService
				.getSystemService(Context.TELEPHONY_SERVICE);
		BasicDataManager.subscriberId = tm.getSubscriberId();
		BasicDataManager.deviceId = tm.getDeviceId();
		mainService.retryPending = false;
		mainService.loginBlocked = true;
		final int r = mainService.connectNow();
		if (r == 1)
			mainService.retryCount = 0;
		else if (r == 0) 
		{
			mainService.ioService.addTask(new TypedTask());
			mainService.ioService.wakeUp();
		}
	}

	@Override
	public final int getProgress()
	{
		return Integer.MIN_VALUE;
	}
}
