/*
 * Stateless task whose only behavior is reporting a fixed progress code.
 */
package tina.core.contact;

import tina.core.task.AbstractTask;

public class ContactTask extends AbstractTask{
	public ContactTask(){}
	@Override
	public int getProgress(){
		return 3083;
	}
}
