/*
 * Deletes the tpFriends rows that match both a type and a phone number, passing both as bound
 * arguments to the where clause.
 */
package im.gexin.talk.contact2;

import android.content.Context;

import im.gexin.talk.d.db.DatabaseTask;

class FriendDeleteTask extends DatabaseTask {
	
	final FriendManager friendManager;
	final int tpId;
	final String phone;
	FriendDeleteTask(FriendManager am,Context s,int tpId, String phone){
		super(s);
		this.friendManager=am;
		this.tpId=tpId;
		this.phone=phone;
	}
	
	@Override
	public void execute() {
	 	db.delete("tpFriends", "tpID=? and phone=?", new String[]{String.valueOf(this.tpId),this.phone});
	}
}
