/*
 * Holds a database task that writes one ContentValues row into the local message table with
 * replace, inserting it or overwriting the row with the same key.
 */
package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class ReplaceMessageTask extends DatabaseTask {
	final SmsMessageStore owner;
	
	ReplaceMessageTask(SmsMessageStore store, Context context, ContentValues values) {
		super(context, values);
		this.owner = store;
	}
	
	@Override
	public void execute() {
		this.db.replace("message", null, this.values);
	}
}
