/*
 * Holds a priority task that, when begun, asks MmsManager to delete the files for each id in its
 * list. The list elements must be Long values, as deleteContact supplies; any other type fails the
 * cast. Progress is reported as 0, and cancel and doWork do nothing.
 */
package im.gexin.talk.contact2;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import tina.core.task.Task;

class DeleteMessagesTask extends Task {
	final SmsMessageStore owner;
	final List ids;
	
	DeleteMessagesTask(SmsMessageStore store, int priority, List numbers) {
		super(priority);
		this.owner = store;
		this.ids = numbers;
	}
	
	@Override
	public int getProgress() {
		return 0;
	}
	
	@Override
	public void begin() throws OperationApplicationException, RemoteException, IOException, InterruptedException {
		super.begin();
		Iterator iter = this.ids.iterator();
		while(iter.hasNext()) {
			Object obj = iter.next();
			MmsManager.getInstance().deleleteFiles(((Long) obj).longValue(), true);
		}
	}
	
	@Override
	public void cancel() {
		
	}
	
	@Override
	protected void doWork() {
		
	}
}
