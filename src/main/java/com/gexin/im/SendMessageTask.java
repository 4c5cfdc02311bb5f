/*
 * Database task that looks up the contact for the MessageTask payload's phone number and stores it
 * in the task's info, then hands the task to the I/O service queue and wakes it.
 */
package com.gexin.im;

import android.content.Context;

import im.gexin.talk.task2.MessageTask;
import im.gexin.talk.d.db.DatabaseTask;

class SendMessageTask extends DatabaseTask
{
	final GexinMainService mainService;

	SendMessageTask(final GexinMainService service, final Context appContext,
			final Object payload)
	{
		super(appContext, payload);
		mainService = service;
	}

	@Override
	public void execute()
	{
		MessageTask task = (MessageTask) payload;
		task.info = mainService.conversationStore.loadContactByPhone(db, cursor,
				task.phone);
		mainService.ioService.addTask(task);
		mainService.ioService.wakeUp();
	}
}
