/*
 * Database task that writes its content values into the config table through the inherited db
 * handle with replace, so a row that clashes on a unique key is overwritten rather than
 * duplicated.
 */
package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class ConfigInsert extends DatabaseTask 
{
	final BasicDataManager owner;
	
    ConfigInsert(BasicDataManager owner, Context con, ContentValues values) {
    	super(con, values);
    	this.owner = owner;
    }

    @Override
    public void execute() {
    	db.replace("config", null, values);
    }
}
