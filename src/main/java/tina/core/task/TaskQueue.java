/*
 * Keeps tasks in a TreeSet ordered by a given comparator and blocks takers until the head's
 * deadline passes or the head is already ready or finished. All set access goes through one lock.
 * offer wakes waiters when the new task sorts ahead of the old head. Before a timed wait, take
 * records the head's deadline in nextWakeTime and, when the service uses alarms, sets an alarm for
 * it.
 */
package tina.core.task;

import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class TaskQueue {

	int sequence;

	final transient ReentrantLock lock = new ReentrantLock();

	final transient Condition available = lock.newCondition();

	final AtomicInteger waiting = new AtomicInteger(0);
	
	public final AtomicLong nextWakeTime = new AtomicLong(-1L);
	
	/**
	 * A TreeSet treats elements that compare as equal as duplicates, so offer refuses a task that
	 * compares equal to one already queued.
	 */
	final TreeSet tasks;
	
	TaskService service;
	
	public TaskQueue(Comparator comparator, TaskService service) {
		tasks = new TreeSet(comparator);
		this.service = service;
	}

	private Task removeHead() {
		Task t = peek();
		if (t != null) {
			boolean found = tasks.remove(t);
			if (found) {
				return t;
			}
		}
		return null;
	}

	public final int postpone(Task task, long timeout, TimeUnit unit) {
		ReentrantLock lock = this.lock;
		lock.lock();
		try {
			if (!tasks.contains(task)) {
				return -1;
			}
			// The task is removed before its deadline changes, because a TreeSet places an element
			// by comparison only when it is inserted.
			tasks.remove(task);
			task.deadline = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(timeout, unit);
			return offer(task) ? 1 : -2;
		} finally {
			lock.unlock();
		}
	}
	
	Task peek() {
		Task firstTask = null;
		try {
			firstTask = (Task) tasks.first();
		} catch (NoSuchElementException ex) {
			// Do nothing
		}
		return firstTask;
	}

	public final boolean offer(Task task) {
		boolean added = false;
		if (task != null) {
			final ReentrantLock lock = this.lock;
			lock.lock();
			try {
				Task first = peek();
				// The order number is set before add and stepped back if the set refuses the task;
				// sequence itself stays advanced.
				task.order = ++sequence;
				added = tasks.add(task);
				if (added) {
					task.incrementVersion();
					if (first == null || tasks.comparator().compare(task, first) < 0) {
						available.signalAll();
					}
				} else {
					task.order--;
				}
			} finally {
				lock.unlock();
			}
		}
		return added;
	}

	final boolean isEmpty() {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			return tasks.isEmpty();
		} finally {
			lock.unlock();
		}
	}

	public final Task take() throws InterruptedException {
		ReentrantLock lock = this.lock;
		lock.lockInterruptibly();
		try {
			for (;;) {
				Task firstTask = peek();
				if (firstTask == null) {
					waiting.set(1);
					// An empty queue restarts order numbering from zero.
					sequence = 0;
					available.await();
				} else {
					long delay = firstTask.remaining(TimeUnit.NANOSECONDS);
					final boolean scheduled =
							firstTask.ready || firstTask.finished;
					// Example: a head 200 ms from its deadline and not ready is waited on for up
					// to 200 ms and then checked again; a ready or finished head is returned at
					// once.
					if (delay > 0 && !scheduled) {
						nextWakeTime.set(firstTask.deadline);
						if (service.useAlarm) {
							service.setAlarm(firstTask.deadline);
						}
						available.awaitNanos(delay);
					} else {
						Task firstWaitTask = removeHead();
						assert firstWaitTask != null;
						// Other takers are woken when tasks remain, so they can look at the new
						// head.
						if (!isEmpty()) {
							available.signalAll();
						}
						nextWakeTime.set(-1L);
						return firstWaitTask;
					}
				}
			}
		} finally {
			lock.unlock();
		}
	}
	
	public final void clear() {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			tasks.clear();
		} finally {
			lock.unlock();
		}
	}
	
}
