/*
 * Delayed task that, when due, queues a ConnectRunnable on the I/O service's database queue,
 * passing itself so the runnable can reach the main service; progress is always 0.
 */
package com.gexin.im;

import im.gexin.talk.task3.DelayedTask;

class ConnectTask extends DelayedTask
{
	final GexinMainService mainService;

	ConnectTask(final GexinMainService service, final long deadline)
	{
		super(deadline);
		mainService = service;
	}

	@Override
	protected void execute()
	{
		final ConnectRunnable runnable = new ConnectRunnable(this,
				mainService);
		mainService.ioService.addDatabaseTask(runnable, false, true);
	}

	@Override
	public int getProgress()
	{
		return 0;
	}
}
