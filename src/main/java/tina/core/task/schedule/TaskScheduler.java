/*
 * Contract for scheduling a Task at a time or after a delay, adding and removing tasks as
 * listeners, and asking whether the scheduler is idle.
 */
package tina.core.task.schedule;

import tina.core.task.Task;

public abstract interface TaskScheduler
{
  public abstract void addListener(Task task);
  
  public abstract boolean scheduleAt(long schedulerTime, Task task);
  
  public abstract long scheduleDelay(long schedulerTime, Task task);
  
  public abstract void removeListener(Task task);
  
  public abstract boolean isIdle();
}
