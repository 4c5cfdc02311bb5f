package tina.core.contact;

import android.content.Context;

import tina.core.task.Task;

/**
 * Base class for tasks that work on the contacts provider through a
 * {@link Context}.
 */
public abstract class BackgroundTask extends Task {

	protected Context context;

	/**
	 * Creates a {@link BackgroundTask} with given <code>context</code>.
	 */
	public BackgroundTask(Context context) {

		// Every subclass passes the same -3071 to Task. Each subclass reports its own id through
		// getProgress().
		super(-3071);
		this.context = context;
		// doWork() is empty, so subclasses do their work in begin().
		stopped = true;
	}

	/**
	 * The processor calls cancel before it hands a stopped task to the worker pool (as for
	 * HttpTask): it must not mark the task cancelled, or the work stops before it starts.
	 */
	@Override
	public void cancel() {

		stopped = true;
	}

	/**
	 * The blank implementation.
	 */
	@Override
	protected void doWork() {

		/* Do nothing here.. */
	}
}
