/*
 * Runs on the database queue for ConnectTask: it loads history through the message manager, then
 * schedules the daily refresh unless that load returns true.
 */
package com.gexin.im;

import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class ConnectRunnable extends DatabaseTask
{
	final ConnectTask owner;

	ConnectRunnable(final ConnectTask task, final Context context)
	{
		super(context);
		owner = task;
	}

	@Override
	public void execute()
	{
		try
		{
			if (owner.mainService.messageManager.loadHistory(db, cursor))
				return;
		}
		catch (Exception ex)
		{
			// A thrown Exception is swallowed once the refresh is scheduled. Other Throwables also
			// schedule it and are then rethrown below.
			owner.mainService.scheduleDailyRefresh();
			return;
		}
		catch (Throwable t)
		{
			owner.mainService.scheduleDailyRefresh();
			throw t;
		}
		owner.mainService.scheduleDailyRefresh();
	}
}
