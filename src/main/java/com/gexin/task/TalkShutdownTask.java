package com.gexin.task;

import im.gexin.talk.contact2.ContactSearcher;

import tina.core.task.Task;

/**
 * Queued when the weibo friends change (FriendManager): the contact search index, which lists
 * them, is built again.
 */
public class TalkShutdownTask extends Task {

	public TalkShutdownTask() {
		super(0);
	}

	@Override
	public void begin() throws android.content.OperationApplicationException,
			android.os.RemoteException, java.io.IOException, InterruptedException {
		super.begin();
		ContactSearcher searcher = ContactSearcher.getInstance();
		if (searcher != null) {
			searcher.reload();
		}
	}

	@Override
	public int getProgress() {
		return -3062;
	}

	@Override
	protected void doWork() {
	}
}
