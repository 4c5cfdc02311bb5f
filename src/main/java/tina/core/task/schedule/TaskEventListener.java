package tina.core.task.schedule;

/**
 * Receives TaskEvent notifications, optionally with an int value or step.
 */
public abstract interface TaskEventListener
{
  public abstract void onEvent(TaskEvent paramTaskEvent);
  
  public abstract void onEventValue(TaskEvent paramTaskEvent, int paramInt);
  
  public abstract void onEventStep(TaskEvent paramTaskEvent, int paramInt);
}
