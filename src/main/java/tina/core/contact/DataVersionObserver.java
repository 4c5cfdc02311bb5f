package tina.core.contact;

import android.database.ContentObserver;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.concurrent.TimeUnit;

import tina.core.io.IoService;

/**
 * DataVersionObserver monitors changes of the contacts database and
 * schedules a {@link ContactLoader}.
 */
public class DataVersionObserver extends ContentObserver {

	final ObserverManager manager;
	ContactLoader pendingTask;
	/** While set, changes are ignored. */
	volatile boolean paused;
	/** While set, changes are ignored as well. */
	volatile boolean suppressed;

	/**
	 * Creates a {@link DataVersionObserver} with handler as <code>null</code>,
	 * paused, with a fresh {@link #pendingTask}.
	 */
	DataVersionObserver(ObserverManager manager) {

		super(null);
		// Starts paused. Changes are ignored until ObserverManager.registerAll() clears the flag.
		paused = true;
		this.manager = manager;
		pendingTask = new ContactLoader(manager.context);
	}

	/**
	 * Returns the {@link Uri} for observing, the path "data_version" appended
	 * to {@link ContactsContract.CommonDataKinds.Phone#CONTENT_URI}.
	 */
	public Uri getUri() {

		return Uri.withAppendedPath(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				"data_version");
	}

	/**
	 * Returns <code>true</code>.
	 */
	@Override
	public boolean deliverSelfNotifications() {

		return true;
	}

	/**
	 * Resets delay of {@link #pendingTask}.
	 */
	@Override
	public void onChange(boolean selfChange) {

		super.onChange(selfChange);
		// suppressed is set through ObserverManager.suspendDataVersion() while call log changes
		// are being handled.
		if (paused == false && suppressed == false) {
			/* Reuse the pending task, or replace it if it is already executing. */
			if (pendingTask.isReady()) pendingTask.complete(null);
			else if (pendingTask.isExecuting()) pendingTask = new ContactLoader(
					manager.context);
			// Each change restarts a three second delay. This is the longest of the three
			// observers, so bursts of contact edits collapse into one load.
			pendingTask.postpone(3, TimeUnit.SECONDS);
			IoService.getInstance().submit(pendingTask, false);
		}
	}
}
