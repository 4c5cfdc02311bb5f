/*
 * Runs on a pool thread. It processes its first task, then polls its own group queue, then the
 * pool's handoff, and stops when none of these yields a task, leaving the pool to decide whether
 * it loops again. A worker binds to the first non-zero task group it gets and registers in the
 * pool's map, so execute routes later tasks of that group into its queue. When that queue stays
 * empty past the keep-alive time, it unregisters, calls doWork on the last task it processed, and
 * resets its group to 0.
 */
package tina.core.task;

import android.os.PowerManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

final class Worker implements Runnable {

	Task currentTask;

	Task nextTask;
	
	final BlockingQueue queue;

	volatile int group;
	
	PowerManager.WakeLock wakeLock;
	
	final WorkerPool pool;

	public Worker(WorkerPool pool, Task nextTask) {
		this.pool = pool;
		this.nextTask = nextTask;
		this.queue = new LinkedBlockingQueue();
		// The wake lock is not reference counted, so one release frees it however many times it
		// was acquired.
		wakeLock = pool.service.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, toString());
		wakeLock.setReferenceCounted(false);
	}

	public final void reset() {
		queue.clear();
		currentTask = null;
		wakeLock = null;
	}
	
	public final void processTask(Task task) {
		// The worker binds to the first task's group if it has none yet, and is listed under it
		// so that later tasks of the group come to this worker.
		if (group == 0) {
			group = task.group;
			if (group != 0) {
				final ReentrantLock lock = pool.lock;
				lock.lock();
				try {
					pool.workers.put(group, this);
				} finally {
					lock.unlock();
				}
			}
		}
		for (boolean goon = true; goon;) {
			if (task.wakeLocked) {
				wakeLock.acquire();
			}
			try {
				task.begin();
				task.onStart();
				task.checkState();
			} catch (Exception ex) {
				task.failed = true;
				task.error = ex;
				task.notifyError();
				task.schedule();
				// A failed task is added to the service's error list and the errors are dispatched
				// at once, and the task is marked ready so it does not repeat.
				pool.service.addErrorTask(task);
				pool.service.dispatchErrors();
			} finally {
				if (task.wakeLocked) {
					wakeLock.release();
				}
				if (!task.failed) {
					task.recycle();
				}
				// a repeating task that is not done yet runs again
				if (!task.ready && task.repeating) {
					continue;
				}
			}
			goon = false;
			task = null;
		}
	}
	
	final Task pollTask() {
		for (;;) {
			if (group != 0) {
				try {
					Task task = (Task) queue.poll(pool.keepAliveNanos, TimeUnit.NANOSECONDS);
					if (task == null) {
						// Emptiness is checked again under the pool lock, so a task that execute
						// routes in between is still taken, and the worker leaves the map only
						// while its queue is truly empty.
						if (queue.isEmpty()) {
							final ReentrantLock lock = pool.lock;
							lock.lock();
							try {
								if (queue.isEmpty()) {
									pool.workers.remove(group);
									currentTask.doWork();
									group = 0;
									return null;
								}
							} finally {
								lock.unlock();
							}
						}
					} else {
						return task;
					}
				} catch (InterruptedException ex) {
				}
			} else {
				// A worker with no group has no private queue to wait on.
				return null;
			}
		}
	}

	@Override
	public final void run() {
		boolean goon = true;
		while (goon) {
			try {
				for (Task task = nextTask;;) {
					nextTask = null;
					if (task == null) {
						task = pollTask();
						if (task == null) {
							task = pool.takeTask();
							if (task == null) {
								break;
							}
						}
					}
					currentTask = null;
					processTask(task);
					// currentTask keeps the last processed task for the doWork call in pollTask.
					currentTask = task;
					task = null;
				}
			} finally {
				// The pool keeps the worker looping when tasks reached its queue in the meantime;
				// otherwise the worker is reset and its thread ends.
				goon = pool.workerExited(this);
				if (!goon) {
					reset();
				}
			}
		}
	}
	
}
