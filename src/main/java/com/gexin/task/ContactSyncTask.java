package com.gexin.task;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Conversation;

import java.util.Iterator;

import tina.core.task.Task;

/**
 * Queued after ContactRegistry changed the type of conversations: the conversations changed in
 * memory are written to the database.
 */
public class ContactSyncTask extends Task {

	final GexinMainService service;

	public ContactSyncTask(GexinMainService service) {
		super(0);
		this.service = service;
	}

	@Override
	public void begin() throws android.content.OperationApplicationException,
			android.os.RemoteException, java.io.IOException, InterruptedException {
		super.begin();
		for (Iterator i = service.conversationStore.getContacts().iterator(); i.hasNext();) {
			Conversation conversation = (Conversation) i.next();
			if (conversation.isDirty()) {
				service.conversationStore.persistContact(conversation);
			}
		}
	}

	@Override
	public int getProgress() {
		return -3063;
	}

	@Override
	protected void doWork() {
	}
}
