package tina.core.task.schedule;

import tina.core.task.Task;
import tina.core.task.TaskService;

/**
 * Decides whether sessions and tasks may run, and reports a priority.
 */
public abstract interface TaskValidator
{
  public abstract boolean isRunnable();
  
  public abstract boolean checkSession(TaskSession paramTaskSession, TaskService paramTaskService);
  
  public abstract boolean checkTask(Task paramTask, TaskService paramTaskService);
  
  public abstract long getPriority();
}
