package com.gexin.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the system's sync manager to ContactSyncAdapter (res/xml/syncadapter.xml).
 */
public class ContactSyncService extends Service
{
	private ContactSyncAdapter syncAdapter;

	@Override
	public void onCreate()
	{
		super.onCreate();
		syncAdapter = new ContactSyncAdapter(getApplicationContext(), true);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return syncAdapter.getSyncAdapterBinder();
	}
}
