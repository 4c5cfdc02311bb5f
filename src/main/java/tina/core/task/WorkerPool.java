/*
 * Runs stopped tasks on background threads that are handed work through a SynchronousQueue.
 * execute first gives a grouped task to the worker already registered for its group. Otherwise
 * dispatch starts a core worker, hands the task to an idle worker blocked in takeTask, or starts a
 * new worker up to maxPoolSize. activeWorkers and the group map are changed under the pool lock,
 * and workers above corePoolSize give up after keepAliveNanos without work.
 */
package tina.core.task;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

final class WorkerPool {

	final HashMap workers;

	final ReentrantLock lock;
	
	final BlockingQueue handoff;

	volatile int maxPoolSize;

	volatile int corePoolSize;

	volatile int activeWorkers;

	volatile long keepAliveNanos;
	
	ThreadFactory threadFactory;
	
	final TaskService service;

	public WorkerPool(TaskService service) {
		this.service = service;
		this.lock = new ReentrantLock();
		this.handoff = new SynchronousQueue();
		this.workers = new HashMap();
		// With corePoolSize 0 and an unbounded maximum, idle workers time out after 60 s, and a
		// new thread starts whenever no worker is waiting on the handoff.
		this.keepAliveNanos = TimeUnit.SECONDS.toNanos(60);
		this.corePoolSize = 0;
		threadFactory = new WorkerThreadFactory(this);
		this.maxPoolSize = Integer.MAX_VALUE;
	}

	final Task takeTask() {
		for (;;) {
			try {
				// Example: with core 0 and one active worker, 1 > 0, so the worker polls for 60 s;
				// at or below the core size it waits without limit.
				Task task = activeWorkers > corePoolSize
					? (Task) handoff.poll(keepAliveNanos, TimeUnit.NANOSECONDS)
					: (Task) handoff.take();
				if (task != null) return task;
				// A SynchronousQueue always reports empty, so a timed-out poll returns null here
				// and lets the worker exit.
				if (handoff.isEmpty()) return null;
			} catch (InterruptedException ex) {
			}
		}
	}

	final void execute(Task task) {
		if (task == null) throw new NullPointerException();
		boolean dispatched = false;
		if (task.group != 0) {
			final ReentrantLock lock = this.lock;
			lock.lock();
			try {
				Worker worker = (Worker) workers.get(task.group);
				if (worker != null) {
					worker.queue.offer(task);
					dispatched = true;
				}
			} finally {
				lock.unlock();
			}
		}
		if (!dispatched) {
			dispatch(task);
		}
	}

	final boolean workerExited(Worker worker) {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			// A worker whose group queue has received tasks is kept running.
			if (!worker.queue.isEmpty()) {
				return true;
			}
			if (--activeWorkers == 0 && !handoff.isEmpty()) {
				Thread t = createWorker(null);
				if (t != null) {
					t.start();
				}
			}
			workers.remove(worker.group);
			return false;
		} finally {
			lock.unlock();
		}
	}

	final void dispatch(Task task) {
		if (activeWorkers < corePoolSize) {
			if (startCoreWorker(task)) {
				return;
			}
		}

		// The offer succeeds only if a worker is already blocked in takeTask to receive the task.
		if (!handoff.offer(task)) {
			if (!startMaxWorker(task)) {
				// the task is dropped when no worker can be started
			}
		} else {
			if (activeWorkers == 0)
				ensureWorker(task);
		}
	}

	final boolean startCoreWorker(Task task) {
		Thread t = null;
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			if (activeWorkers < corePoolSize)
				t = createWorker(task);
		} finally {
			lock.unlock();
		}
		if (t == null)
			return false;
		t.start();
		return true;
	}

	final boolean startMaxWorker(Task task) {
		Thread t = null;
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			if (activeWorkers < maxPoolSize)
				t = createWorker(task);
		} finally {
			lock.unlock();
		}
		if (t == null)
			return false;
		t.start();
		return true;
	}

	final void ensureWorker(Task task) {
		Thread t = null;
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			if (activeWorkers < Math.max(corePoolSize, 1)) {
				if (!handoff.isEmpty())
					t = createWorker(null);
			}
		} finally {
			lock.unlock();
		}
		if (t != null) {
			t.start();
		}
	}

	final Thread createWorker(Task firstTask) {
		Worker worker = new Worker(this, firstTask);
		// Registering the first task's group when the worker is created lets execute send that
		// group's later tasks to this worker before its thread starts.
		if (firstTask != null && firstTask.group != 0) {
			workers.put(firstTask.group, worker);
		}
		Thread t = threadFactory.newThread(worker);
		if (t != null) {
			// Only threads the factory actually created are counted; each caller holds the pool
			// lock around this.
			++activeWorkers;
		}
		return t;
	}

}
