/*
 * Base for units of work run through a shared static TaskService. It holds the lifecycle flags
 * that the processor thread, worker pool and queue read and set, the deadline the queue orders on
 * and waits for, and the result or error of a run. A run calls begin, onStart and checkState in
 * that order. checkState and complete decide whether the task counts as ready, and reuse clears
 * per-run state before the task goes back into the queue.
 */
package tina.core.task;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import tina.core.task.schedule.TaskEvent;
import tina.core.task.schedule.TaskEventListener;
import tina.core.task.schedule.TaskScheduler;
import tina.core.task.schedule.TaskTag;

public abstract class Task extends AbstractTask implements TaskTag {

	protected static TaskService service;
	
	/**
	 * Two 4-bit halves: the high nibble holds the id from setPhase, and the low nibble counts
	 * reuse calls. For example, setPhase(3) after one reuse gives 0x31, and hasPendingPhase is
	 * then true because 3 > 1.
	 */
	private byte phase;
	
	protected volatile boolean cancelled;
	
	protected volatile boolean failed;
	
	protected volatile boolean finished;
	
	protected volatile boolean stopped;
	
	protected volatile boolean repeating;
	
	protected volatile boolean ready;
	
	protected volatile boolean executing;
	
	protected volatile boolean suspended;
	
	protected volatile boolean wakeLocked;
	
	protected volatile boolean blocked;
	
	public int timeoutSeconds;

	public int retryCount;

	public int runCount;

	public int group;

	int version;

	public TaskScheduler policy;

	public long startTime;

	Thread thread;

	public Exception error;

	public Object result;

	protected final ReentrantLock lock;

	protected final Condition condition;

	protected TaskEventListener listener;

	protected volatile long deadline;

	volatile int order;
	
	public Task(int group) {
		this(group, null);
	}

	public Task(int group, TaskEventListener listener) {
		this.group = group;
		this.listener = listener;
		this.lock = new ReentrantLock();
		this.condition = lock.newCondition();
	}

	/**
	 * Moves the task to a new deadline through the queue. It returns 1 when the task was requeued
	 * and -2 when the set refused it. It returns -1 when the task was not queued, and then only
	 * the deadline field is set here. A timeout that is zero or negative returns 0.
	 */
	public final int postpone(long timeout, TimeUnit unit) {
		int res = 0;
		if (timeout > 0) {
			int state = service.taskQueue.postpone(this, timeout, unit);
			switch (state) {
				case -1:
					deadline = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(timeout, unit);
					res = -1;
					break;
				case -2:
					res = -2;
					break;
				case 1:
					res = 1;
					break;
			}
		}
		return res;
	}

	public long remaining(TimeUnit unit) {
		return unit.convert(millisLeft(), TimeUnit.MILLISECONDS);
	}

	public final void setTimeout(int sec, TaskScheduler policy) {
		if (sec < 0) {
			throw new IllegalArgumentException("second must > 0");
		}
		this.timeoutSeconds = sec;
		this.policy = policy;
	}

	public final void setListener(TaskEventListener listener) {
		this.listener = listener;
	}

	protected abstract void doWork();

	/**
	 * Succeeds only for a ready task, and clears ready, executing and finished before storing the
	 * result.
	 */
	public boolean complete(Object result) {
		boolean succ = false;
		if (ready) {
			executing = false;
			finished = false;
			ready = false;
			setResult(result);
			succ = true;
		}
		return succ;
	}

	public final void setPhase(int id) {
		phase &= 0x0f;
		phase |= (id & 0x0f) << 4;
	}

	public final void setResult(Object result) {
		this.result = result;
	}

	public void begin() throws OperationApplicationException,
		RemoteException, IOException,
		InterruptedException {
		thread = Thread.currentThread();
		executing = true;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * Clears result, error and thread only once the task is ready or finished, so a task that will
	 * run again keeps them.
	 */
	public void recycle() {
		if (ready || finished) {
			clearState();
		}
	}

	public void clearState() {
		result = null;
		error = null;
		thread = null;
	}

	final void incrementVersion() {
		version++;
		// The mask keeps the counter non-negative and wraps it: 0x00ffffff + 1 = 0x01000000, which
		// masks to 0.
		version &= 0x40ffffff;
	}

	long millisLeft() {
		// Goes negative once the deadline has passed; a deadline of 0 makes the task due at once
		// for the queue.
		return deadline - System.currentTimeMillis();
	}

	public final void schedule() {
		ready = true;
	}

	public final boolean isStopped() {
		return this.stopped;
	}

	public final boolean hasFinished() {
		return finished;
	}

	public final boolean isExecuting() {
		return executing;
	}

	public final boolean isReady() {
		return this.ready;
	}

	public final boolean isCancelled() {
		return this.cancelled;
	}

	public final void reuse() {
		failed = false;
		error = null;
		deadline = 0;
		// The low nibble grows only while it is below 15, so the reuse count stops at 15.
		phase += (phase & 0x0f) < 0x0f ? 1 : 0;
		ready = false;
		executing = false;
		cancelled = false;
	}

	public final boolean hasPendingPhase() {
		return ((phase >> 4) & 0x0f) > (phase & 0x0f);
	}

	protected void onStart() {
	}

	public final void markFinished() {
		finished = true;
	}

	/**
	 * A task that is not repeating, suspended or blocked becomes ready and stops executing. A
	 * suspended or still-running repeating task stops executing without becoming ready, which
	 * makes the processor thread requeue it. A task that is only blocked keeps executing set.
	 */
	protected void checkState() {
		if (!repeating && !suspended && !blocked) {
			ready = true;
			executing = false;
		} else if (suspended && !ready) {
			executing = false;
		} else if (repeating && !stopped && !ready) {
			executing = false;
		}
	}

	protected void notifyError() {
		if (listener != null) {
			listener.onEvent(TaskEvent.error);
		}
	}

}
