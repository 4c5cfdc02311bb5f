/*
 * A task that only carries an integer type and flags; the database tasks queue one on the
 * IoService as a follow-up after their work.
 */
package im.gexin.talk.d.db;

import tina.core.task.AbstractTask;

/** 命令任务。 */
public class CommandTask extends AbstractTask
{
	/** TYPE。 */
	public int type;
	/** 標識。 */
	public int flags;
    
	public CommandTask(int type) {
		super();
		this.type = type;
	}
    
	@Override
    public final int getProgress()
    {
        return 65542;
    }
}
