/*
 * Sync adapter that only passes its context and autoInitialize flag to the framework base class.
 */
package com.gexin.im;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

public class ContactSyncAdapter extends AbstractThreadedSyncAdapter 
{
	public ContactSyncAdapter(Context context, boolean autoInitialize) 
	{
		super(context, autoInitialize);
	}

	/**
	 * Empty body: a sync for the account returns immediately, with SyncResult left untouched.
	 */
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) 
	{
		
	}

}
