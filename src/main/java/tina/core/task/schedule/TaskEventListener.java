/*
 * Callback contract that receives task events, either bare or with an integer value or step.
 */
package tina.core.task.schedule;

public abstract interface TaskEventListener
{
  public abstract void onEvent(TaskEvent event);
  
  public abstract void onEventValue(TaskEvent event, int value);
  
  public abstract void onEventStep(TaskEvent event, int step);
}
