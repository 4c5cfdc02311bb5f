package tina.core.contact;

import android.database.ContentObserver;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.concurrent.TimeUnit;

import tina.core.io.IoService;

/**
 * GroupObserver monitors changes of contact groups and schedules a
 * {@link ContactGroupLoadTask}.
 */
public class GroupObserver extends ContentObserver {

	final ObserverManager manager;
	ContactGroupLoadTask pendingTask;
	/** While set, changes are ignored. */
	volatile boolean paused;
	/** While set, changes are ignored as well. */
	volatile boolean suppressed;

	/**
	 * Creates a {@link GroupObserver} with handler as <code>null</code>,
	 * paused, with a fresh {@link #pendingTask}.
	 */
	GroupObserver(ObserverManager manager) {

		// Starts paused. Changes are ignored until ObserverManager.registerAll() clears the flag.
		super(null);
		paused = true;
		this.manager = manager;
		pendingTask = new ContactGroupLoadTask(manager.context);
	}

	/**
	 * Returns the {@link Uri} for observing, the path "dirty" appended to
	 * {@link ContactsContract.Groups#CONTENT_URI}.
	 */
	public Uri getUri() {

		// Registered without descendants, so only notifications for this exact uri are delivered.
		return Uri.withAppendedPath(ContactsContract.Groups.CONTENT_URI,
				"dirty");
	}

	/**
	 * Returns <code>true</code>.
	 */
	@Override
	public boolean deliverSelfNotifications() {

		// Writes made by this app, such as GroupSyncTask batches, also trigger a reload.
		return true;
	}

	/**
	 * Resets delay of {@link #pendingTask}.
	 */
	@Override
	public void onChange(boolean selfChange) {

		super.onChange(selfChange);
		if (paused == false && suppressed == false) {
			/* Reuse the pending task, or replace it if it is already executing. */
			if (pendingTask.isReady()) pendingTask.complete(null);
			else if (pendingTask.isExecuting()) pendingTask = new ContactGroupLoadTask(
					manager.context);
			// Each change restarts a two second delay, so a burst of group edits leads to one
			// reload.
			pendingTask.postpone(2, TimeUnit.SECONDS);
			IoService.getInstance().submit(pendingTask, false);
		}
	}
}
