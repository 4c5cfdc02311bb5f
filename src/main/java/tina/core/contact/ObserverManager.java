/*
 * Owns the call-log, contact data-version and group observers for one Context, creating all three
 * in the constructor so other methods can use the fields without null checks. registerAll
 * registers each observer with the ContentResolver and then unpauses it; unregisterAll pauses all
 * three before unregistering. suspendDataVersion and resumeDataVersion flip the data-version
 * observer's suppressed flag, which CallLogObserver sets on call-log changes while unpaused. The
 * static methods do nothing until getInstance has created the shared instance.
 */
package tina.core.contact;

import android.content.Context;

/**
 * ObserverManager manages all {@link ContentObserver}s.
 */
public class ObserverManager {

	static ObserverManager instance;

	Context context;
	CallLogObserver callLogObserver;
	DataVersionObserver dataVersionObserver;
	GroupObserver groupObserver;

	/**
	 * Creates the manager for the given context and creates its observers.
	 */
	public ObserverManager(Context context) {

		this.context = context;
		getCallLogObserver();
		getDataVersionObserver();
		getGroupObserver();
	}

	/**
	 * Returns the singleton instance, created from the given
	 * <code>context</code> on the first call.
	 */
	static ObserverManager getInstance(Context context) {

		// The context only matters on the first call; later calls return the existing manager.
		return instance == null ? instance = new ObserverManager(context)
				: instance;
	}

	/** Unregister current {@link ContentObserver}s. */
	public static void unregisterAll() {

		if (instance != null) {
			Context context = instance.context;
			// Pausing first means a notification arriving during unregistration is ignored.
			instance.callLogObserver.paused = true;
			instance.dataVersionObserver.paused = true;
			instance.groupObserver.paused = true;
			context.getContentResolver().unregisterContentObserver(
					instance.callLogObserver);
			context.getContentResolver().unregisterContentObserver(
					instance.dataVersionObserver);
			context.getContentResolver().unregisterContentObserver(
					instance.groupObserver);
		}
	}

	public static void suspendDataVersion() {

		if (instance != null) instance.dataVersionObserver.suppressed = true;
	}

	public static void resumeDataVersion() {

		if (instance != null) instance.dataVersionObserver.suppressed = false;
	}

	void registerAll() {

		context.getContentResolver().registerContentObserver(
				callLogObserver.getUri(), false, callLogObserver);
		context.getContentResolver().registerContentObserver(
				dataVersionObserver.getUri(), false, dataVersionObserver);
		context.getContentResolver().registerContentObserver(
				groupObserver.getUri(), false, groupObserver);
		// Observers are unpaused only after all three are registered.
		callLogObserver.paused = false;
		dataVersionObserver.paused = false;
		groupObserver.paused = false;
	}

	/** Returns {@link #callLogObserver}. */
	public CallLogObserver getCallLogObserver() {

		return callLogObserver == null ? callLogObserver = new CallLogObserver(
				this) : callLogObserver;
	}

	/** Returns {@link #dataVersionObserver}. */
	public DataVersionObserver getDataVersionObserver() {

		return dataVersionObserver == null ? dataVersionObserver = new DataVersionObserver(
				this) : dataVersionObserver;
	}

	/** Returns {@link #groupObserver}. */
	public GroupObserver getGroupObserver() {

		return groupObserver == null ? groupObserver = new GroupObserver(this)
				: groupObserver;
	}
}
