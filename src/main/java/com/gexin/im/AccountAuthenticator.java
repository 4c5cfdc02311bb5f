/*
 * Gives the app an Android account authenticator whose only working operation is adding an
 * account. addAccount ignores the requested type, registers one account named and typed from
 * string resources, turns off automatic contacts sync for it, and makes its ungrouped contacts
 * visible. Every other callback returns null, so property editing, credential checks and updates,
 * auth tokens and feature queries are not offered.
 */
package com.gexin.im;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Settings;

class AccountAuthenticator extends AbstractAccountAuthenticator
{
	/**
	 * Held so addAccount can reach AccountManager, string resources and the content resolver.
	 */
	private Context context;

	public AccountAuthenticator(Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType)
	{
		return null;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response,
			String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options)
	{
		final Bundle result = new Bundle();

		AccountManager manager = AccountManager.get(context);
		String accountName = context.getString(R.string.account_name);
		// The caller's accountType is overwritten, so the account always gets the resource type,
		// the same type written to the Settings row below.
		accountType = context.getString(R.string.account_type);

		Account account = new Account(accountName, accountType);
		// Adds the account with no password and no user data. If the account already exists,
		// addAccountExplicitly returns false; that result is ignored and the steps below still
		// run.
		manager.addAccountExplicitly(account, null, null);
		ContentResolver.setSyncAutomatically(account,
				ContactsContract.AUTHORITY, false);

		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();

		values.put(Settings.ACCOUNT_NAME, accountName);
		values.put(Settings.ACCOUNT_TYPE, accountType);
		// The value 1 marks contacts of this account that belong to no group as visible in contact
		// lists.
		values.put(Settings.UNGROUPED_VISIBLE, 1);

		resolver.insert(Settings.CONTENT_URI, values);

		return result;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
			Account account, Bundle options)
	{
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options)
	{
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType)
	{
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options)
	{
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features)
	{
		return null;
	}
}
