/*
 * Replaces each given ContentValues row into the config table on the task's database; a null array
 * writes nothing.
 */
package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class InsertConfigTask extends DatabaseTask{
	final BasicDataManager owner;
	InsertConfigTask(BasicDataManager bdm, Context context, ContentValues[] values) {
		super(context, values);
		owner = bdm;
	}

	@Override
	public void execute() {
		 if(valuesArray != null){
			 for(ContentValues values : valuesArray)
				 db.replace("config", null, values);
		 }
	}

}
