package com.gexin.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the system's account manager to AccountAuthenticator (res/xml/authenticator.xml).
 */
public class AccountAuthenticatorService extends Service
{
	private AccountAuthenticator authenticator;

	@Override
	public void onCreate()
	{
		super.onCreate();
		authenticator = new AccountAuthenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return authenticator.getIBinder();
	}
}
