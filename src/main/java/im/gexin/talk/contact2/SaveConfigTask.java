/*
 * Runs BasicDataManager.onOpen on the task's database, writing every config value in one pass.
 */
package im.gexin.talk.contact2;

import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class SaveConfigTask extends DatabaseTask {
	final BasicDataManager owner; 
	
	SaveConfigTask(BasicDataManager owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.onOpen(db);
	}

}
