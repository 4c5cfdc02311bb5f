/*
 * Contract that checks sessions and tasks against a TaskService and also reports a runnable flag
 * and a priority.
 */
package tina.core.task.schedule;

import tina.core.task.Task;
import tina.core.task.TaskService;

public abstract interface TaskValidator
{
  public abstract boolean isRunnable();
  
  public abstract boolean checkSession(TaskSession session, TaskService service);
  
  public abstract boolean checkTask(Task task, TaskService service);
  
  public abstract long getPriority();
}
