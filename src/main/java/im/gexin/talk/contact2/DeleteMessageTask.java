/*
 * Holds a database task that deletes rows of the local message table, binding the base class's
 * columns array into the "id = ?" clause.
 */
package im.gexin.talk.contact2;

import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class DeleteMessageTask extends DatabaseTask {
	final SmsMessageStore owner;
	
	DeleteMessageTask(SmsMessageStore store, Context context, String[] ids) {
		super(context, ids);
		this.owner = store;
	}
	
	@Override
	public void execute() {
		this.db.delete("message", "id = ?", this.columns);
	}
}
