/*
 * Keeps a volatile active flag that setCancelled(true) clears, so isFinished then reports true,
 * and hands back the stored timestamp as the duration.
 */
package tina.core.task;

import tina.core.task.schedule.TaskSession;

public abstract class AbstractTask implements TaskSession {

	private volatile boolean active = true;
	
	private long timestamp;
	
	@Override
	public void setCancelled(boolean flag) {
		active = !flag;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	@Override
	public boolean isFinished() {
		return !active;
	}

	@Override
	public long getDuration() {
		return timestamp;
	}

}
