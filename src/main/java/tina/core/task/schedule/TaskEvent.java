/*
 * Lists the event kinds passed to TaskEventListener callbacks.
 */
package tina.core.task.schedule;

public enum TaskEvent
{
  error,  cancel,  percent,  horizontal,  cycle,  complete;
  
  private TaskEvent() {}
}
