/*
 * Stateless task, queued once contact groups load, that reports a fixed progress code.
 */
package tina.core.contact;

import tina.core.task.AbstractTask;

public class ContactNotifyTask extends AbstractTask{

	@Override
	public int getProgress() {
		return 3085;
	}

}
