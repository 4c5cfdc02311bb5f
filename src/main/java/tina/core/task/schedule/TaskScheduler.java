package tina.core.task.schedule;

import tina.core.task.Task;

/**
 * Schedules tasks at a given time or after a delay, and reports idleness.
 */
public abstract interface TaskScheduler
{
  public abstract void addListener(Task paramTask);
  
  public abstract boolean scheduleAt(long paramLong, Task paramTask);
  
  public abstract long scheduleDelay(long paramLong, Task paramTask);
  
  public abstract void removeListener(Task paramTask);
  
  public abstract boolean isIdle();
}
