package com.gexin.im;

import im.gexin.talk.task3.DelayedTask;

class ShutdownTask extends DelayedTask
{
	final GexinMainService service6;

	ShutdownTask(final GexinMainService service, final long deadline)
	{
		super(deadline);
		service6 = service;
	}

	@Override
	protected void execute()
	{
		// The contact list is refreshed before the morning check is scheduled.
		service6.contactList.reload();
		service6.scheduleMorningCheck();
	}

	@Override
	public int getProgress()
	{
		return 0;
	}
}
