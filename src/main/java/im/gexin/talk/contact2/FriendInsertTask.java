/*
 * Writes one friend row to tpFriends with replace, so a row already holding the same primary-key
 * id is overwritten.
 */
package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class FriendInsertTask extends DatabaseTask {

	final FriendManager friendManager;

	FriendInsertTask(FriendManager am, Context s, ContentValues cv) {
		super(s, cv);
		this.friendManager = am;
	}

	@Override
	public void execute() {
		db.replace("tpFriends", null, this.values);
	}

}
