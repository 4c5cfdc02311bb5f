/*
 * Delayed task that reloads the service's contact list and then schedules the morning check, in
 * that order; it always reports progress 0.
 */
package com.gexin.im;

import im.gexin.talk.task3.DelayedTask;

class ShutdownTask extends DelayedTask
{
	final GexinMainService mainService;

	ShutdownTask(final GexinMainService service, final long deadline)
	{
		super(deadline);
		mainService = service;
	}

	@Override
	protected void execute()
	{
		mainService.contactList.reload();
		mainService.scheduleMorningCheck();
	}

	@Override
	public int getProgress()
	{
		return 0;
	}
}
