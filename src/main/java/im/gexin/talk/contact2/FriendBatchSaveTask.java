/*
 * Writes a batch of friend rows to tpFriends with replace. Null entries and rows whose id is not
 * positive are skipped, and a row with the same id is overwritten.
 */
package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class FriendBatchSaveTask extends DatabaseTask {

	final FriendManager friendManager;
	
	FriendBatchSaveTask(FriendManager am,Context s,ContentValues[] cvs){
		super(s, cvs);
		this.friendManager=am;
	}
	
	@Override
	public void execute() {
		ContentValues[] values=this.valuesArray;
		for (ContentValues cv:values){
			if (cv!=null) {
				int contactID=cv.getAsInteger("id");
				if(contactID>0)db.replace("tpFriends", null,cv);
			}
		}
	}

}
