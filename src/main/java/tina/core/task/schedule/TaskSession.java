/*
 * Contract for a tagged session that can be cancelled and reports its progress, completion and
 * duration.
 */
package tina.core.task.schedule;

public abstract interface TaskSession
  extends TaskTag
{
  public abstract void setCancelled(boolean cancelled);
  
  public abstract int getProgress();
  
  public abstract boolean isFinished();
  
  public abstract long getDuration();
}
