/*
 * Database task that inserts the ContentValues given at construction as one new row in the
 * BlacklistManager's table, passing null as the column hack.
 */
package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class InsertContactTask extends DatabaseTask {
	final BlacklistManager manager;
	InsertContactTask(BlacklistManager manager1, Context context, ContentValues contentvalues) {
		super(context, contentvalues);
		manager = manager1;
	}

	@Override
	public void execute()
	{
		db.insert(manager.tableName, null, values);
	}
}
