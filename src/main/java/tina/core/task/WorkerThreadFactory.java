/*
 * Creates worker threads named from an atomic counter that starts at 1, giving TaskService-pool-1,
 * TaskService-pool-2 and so on.
 */
package tina.core.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class WorkerThreadFactory implements ThreadFactory {

	final WorkerPool pool;

	final AtomicInteger threadCounter;

	public WorkerThreadFactory(WorkerPool pool) {
		this.pool = pool;
		this.threadCounter = new AtomicInteger(0);
	}
	
	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, "TaskService-pool-" + threadCounter.incrementAndGet());
	}
	
}
