/*
 * Compares a scheduler time against a task's start time plus its timeout, both in milliseconds, to
 * tell whether the deadline has passed and how far away it is.
 */
package tina.core.task;

import java.util.concurrent.TimeUnit;

import tina.core.task.schedule.TaskScheduler;

public abstract class DelayPolicy implements TaskScheduler {

	protected boolean enabled = true;
	
	public void disable() {
		enabled = false;
	}
	
	@Override
	public boolean scheduleAt(long schedulerTime, Task task) {
		// Example: timeout 5 s, start 1000, time 6500 gives 5000 < 5500, so true, and
		// scheduleDelay gives -500.
		return TimeUnit.SECONDS.toMillis(task.timeoutSeconds) < (schedulerTime - task.startTime);
	}
	
	@Override
	public long scheduleDelay(long schedulerTime, Task task) {
		return TimeUnit.SECONDS.toMillis(task.timeoutSeconds) + task.startTime - schedulerTime;
	}
	
	@Override
	public boolean isIdle() {
		return enabled;
	}
	
}
