/*
 * Deletes every tpFriends row whose tpID equals the type given at construction, with the number
 * placed directly into the where clause.
 */
package im.gexin.talk.contact2;

import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class FriendDeleteByTypeTask  extends  DatabaseTask{

	final FriendManager friendManager;
	final int tpId;
	FriendDeleteByTypeTask(FriendManager am,Context s,int typeId){
		super(s);
		this.friendManager=am;
		this.tpId=typeId;
	}
	
	@Override
	public void execute() {
		db.delete("tpFriends", "tpID=" + String.valueOf(this.tpId), null);
	}

}
