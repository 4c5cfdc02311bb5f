package tina.core.contact;

import android.database.ContentObserver;
import android.net.Uri;
import android.provider.CallLog;

import java.util.concurrent.TimeUnit;

import tina.core.io.IoService;

/**
 * CallLogObserver monitors changes of the call log and schedules a
 * {@link CallLogSyncTask}.
 */
public class CallLogObserver extends ContentObserver {

	final ObserverManager manager;
	CallLogSyncTask pendingTask;
	/** While set, changes are ignored. */
	volatile boolean paused;

	/**
	 * Creates a {@link CallLogObserver} with handler as <code>null</code>,
	 * paused, with a fresh {@link #pendingTask}.
	 */
	CallLogObserver(ObserverManager manager) {

		// With a null handler, onChange runs on a binder thread. That is why paused is volatile.
		super(null);
		this.paused = true;
		this.manager = manager;
		pendingTask = new CallLogSyncTask(manager.context);
	}

	/**
	 * Returns the {@link Uri} for observing.
	 */
	public Uri getUri() {

		return CallLog.CONTENT_URI;
	}

	/**
	 * Returns <code>true</code>.
	 */
	@Override
	public boolean deliverSelfNotifications() {

		return true;
	}

	/**
	 * Suspends data version observing and schedules {@link #pendingTask}
	 * after one second.
	 */
	@Override
	public void onChange(boolean selfChange) {

		super.onChange(selfChange);
		if (paused == false) {
			// Every call log change suppresses DataVersionObserver, so contact data changes stop
			// scheduling ContactLoader until resumeDataVersion() is called.
			ObserverManager.suspendDataVersion();
			/* Reuse the pending task, or replace it if it is already executing. */
			if (pendingTask.isReady()) pendingTask.complete(null);
			else if (pendingTask.isExecuting()) pendingTask = new CallLogSyncTask(
					manager.context);
			// Each change pushes the start one second further out, so a burst of changes leads to
			// one sync.
			pendingTask.postpone(1, TimeUnit.SECONDS);
			// A rejected submit is only logged. The task stays pending until the next change
			// submits it again.
			if (IoService
					.getInstance().submit(pendingTask, false) == false) System.err
							.println("call read t  .-> faild!");
		}
	}
}
