/*
 * Loads every non-deleted group from the contacts provider into GroupRepository and gives default
 * group titles a localized name, then queues a ContactNotifyTask and shuts IoService down. The
 * repository is cleared and refilled only when the query returns a cursor, but the notify task is
 * queued either way.
 */
package tina.core.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.gexin.im.R;

import java.io.IOException;

import im.gexin.talk.contact2.ResourceHolder;
import tina.core.io.IoService;

public class ContactGroupLoadTask extends BackgroundTask{

	public ContactGroupLoadTask(Context ctx) {
		super(ctx);
	}

	@Override
	public int getProgress() {
		return -3058;
	}
	// replaces the default group titles with localized ones
	public static String localizeGroupName(String s){
	    // Matching is by substring and the first hit wins, so "System Group: My Contacts" returns
	    // the localized contacts title; a title with no match comes back unchanged.
	    if( s.indexOf("My Contacts")!=-1 ) return ResourceHolder.resources.getString(R.string.grouptitle_contacts);
	    if( s.indexOf("Friends")     !=-1 ) return ResourceHolder.resources.getString(R.string.grouptitle_friend);
	    if( s.indexOf("Family")      !=-1 ) return ResourceHolder.resources.getString(R.string.grouptitle_family);
	    if( s.indexOf("Coworkers")   !=-1 ) return ResourceHolder.resources.getString(R.string.grouptitle_coworkers);

	    if( s.indexOf("Starred in Android") != -1 ) return ResourceHolder.resources.getString(R.string.grouptitle_starred);

	    return s;
	  }

	
	@Override
	public void begin() throws OperationApplicationException, RemoteException, IOException,InterruptedException{
		super.begin();
		
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, //content://com.android.contacts/groups
				   new String[] {
			        ContactsContract.Groups._ID,
			        ContactsContract.Groups.TITLE,
			        ContactsContract.Groups.NOTES,
			        ContactsContract.Groups.ACCOUNT_NAME,
			        ContactsContract.Groups.ACCOUNT_TYPE
			      },
			      ContactsContract.Groups.DELETED + "=0",
			      null,
			      null);


		if( cursor !=null){
			try{
				GroupRepository.getInstance().clear();
				
				while( cursor.moveToNext() ){
					// Column indexes follow the projection order: id, title, notes, account name,
					// account type.
					long group_id =	cursor.getLong(0);
					// A null title becomes the placeholder "NULL" because localizeGroupName calls
					// indexOf on its argument and cannot take null.
					String group_title  = ( cursor.isNull(1) ) ? "NULL" : cursor.getString(1);
					String group_notes  = ( cursor.isNull(2) ) ? null   : cursor.getString(2);
					String group_account= ( cursor.isNull(3) ) ? null   : cursor.getString(3);// ACCOUNT_NAME 是创建这个组的帐户的名字
					String group_acctype= ( cursor.isNull(4) ) ? null   : cursor.getString(4);

					GroupInfo ge=new GroupInfo( localizeGroupName(group_title) );
					ge.groupId=group_id;
					ge.accountName=group_account;
					ge.accountType=group_acctype;
					ge.notes=group_notes;
					
					GroupRepository.getInstance().addGroup(group_id,ge);
				}
			}finally{
				// Closing in finally releases the cursor even if adding a group throws.
				cursor.close();
			}
		}
		ContactNotifyTask cntask=new ContactNotifyTask();
		IoService.getInstance().addTask(cntask);
		IoService.getInstance().shutdown();
	}
}
