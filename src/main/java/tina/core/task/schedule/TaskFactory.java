/*
 * Contract for building a Task from three untyped arguments.
 */
package tina.core.task.schedule;

import tina.core.task.Task;

public abstract interface TaskFactory
{
  public abstract Task create(Object paramObject1, Object paramObject2, Object paramObject3);
}
