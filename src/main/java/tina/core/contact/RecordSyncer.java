/*
 * Writes one ContactInfo into the Android contacts provider according to its syncType, then brings
 * the raw contact's group memberships in line with it. Type 1 deletes the contact found by its
 * lookup key. Type 2 inserts a new raw contact under the given account. Type 4 deletes the data
 * rows of the entry's existing raw contact so they can be rewritten, and other values write
 * nothing. For types 2 and 4, every present field becomes a data-row insert applied in one batch.
 * Group changes are then computed against the profile stored for the first phone number and handed
 * to a GroupSyncTask.
 */
package tina.core.contact;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.util.Log;

import im.gexin.talk.contact2.UserProfileStore;

import java.io.IOException;
import java.util.ArrayList;

import tina.core.io.ByteCodec;
import tina.core.io.IoService;
import tina.core.task.schedule.TaskEvent;

import tokeep.jni.GroupOp;
import tokeep.jni.SearchInfo;

public class RecordSyncer extends BackgroundTask{


	/**
	 * The contact to write; when null, writeRawContact returns false and does nothing.
	 */
	ContactInfo entry;
	/**
	 * Account for a newly inserted raw contact; null stores null account name and type.
	 */
	Account account;
	public RecordSyncer(Context ctx,ContactInfo entry,Account account){
		super(ctx);
		this.entry=entry;
		this.account=account;
	}
	@Override
	public int getProgress() {
		return -3064;
	}
	/**
	 * The base setup runs first, and the boolean result of writeRawContact is dropped.
	 */
	@Override
	public void begin() throws OperationApplicationException, RemoteException, IOException, InterruptedException{
		super.begin();
		writeRawContact();
	}
	/**
	 * Returns false only for a null entry; every other path, including unknown sync types, returns
	 * true after the optional step report. Exceptions from applyBatch propagate, skipping the
	 * group sync and the step report.
	 */
	public boolean writeRawContact() throws OperationApplicationException, RemoteException, IOException {
		boolean doNext=false;
		boolean insertRawContact=false;
		// Holds the data-row delete for type 4 so it lands at the head of the batch, ahead of the
		// inserts that replace those rows.
		ArrayList<ContentProviderOperation> operationList2=new ArrayList<ContentProviderOperation>(8);
		if( entry==null )
			return false;
		ContentResolver resolver = context.getContentResolver();
		// Stays -1 unless a raw contact id is read or inserted below.
		long baseId=-1;
		String lookupKey=entry.lookupKey;

		switch(entry.syncType){
		case 1:// delete the contact
			if(lookupKey!=null){
				// lookupContact resolves the lookup key to the current contact URI; a null result
				// means no match, and nothing is deleted.
				Uri contactUri=ContactsContract.Contacts.lookupContact(resolver,
						Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, Uri.encode(lookupKey)));
				if(contactUri!=null){
					// The caller_is_syncadapter query parameter tells the provider the delete
					// comes from a sync adapter.
					Uri uri=contactUri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
					resolver.delete(uri, null, null);
				}
			}
			break;
		case 2:// write into a new raw contact
			doNext=true;
			insertRawContact=true;
			break;
		// Only a positive raw contact id queues a delete of its data rows; the raw contact row
		// itself is kept and its id is reused as baseId.
		case 4:// rewrite the existing raw contact
		{
			// build delete batch operation
			baseId=entry.getRawContactId();
	 		if( baseId>0 ){
	 			ContentProviderOperation operation = ContentProviderOperation
	 					.newDelete(
	 							ContactsContract.Data.CONTENT_URI)
						  .withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{String.valueOf(baseId)})
		                  .build();
		          operationList2.add(operation);
	 		}
	 		doNext=true;
			break;
		}
		}
		if( doNext ){
			// obtain new raw contact id
			ContentValues values = new ContentValues();
	        // The raw contact is inserted at once, outside the batch, because every data row below
	        // needs its id.
	        if( insertRawContact ){
				if (account != null) {
				    values.put(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
				    values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
				} else {
				    values.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
				    values.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
				}

				Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
				// parseId takes the id from the last path segment of the returned URI.
				baseId = ContentUris.parseId(rawContactUri);
				values.clear();
	        }

	        // Any queued deletes come first, then all data rows for the contact are collected here;
	        // all are applied in one applyBatch call below.
	        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>(operationList2);

	          //#####  info writing begins here.   #####
	         //write name

			  if( entry.names!=null ){
		          // names holds six slots in order: display, prefix, given, middle, family and
		          // suffix; null slots are left out of the row.
		          ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		                .withValue(ContactsContract.Data.RAW_CONTACT_ID,
		                baseId)
		                .withValue(ContactsContract.Data.MIMETYPE,
		                        StructuredName.CONTENT_ITEM_TYPE);
		          if( entry.names[0] !=null ){
		            builder.withValue(StructuredName.DISPLAY_NAME, entry.names[0] );
		          }
		          if( entry.names[1] !=null ){
		            builder.withValue(StructuredName.PREFIX , entry.names[1]);
		          }
		          if( entry.names[2] !=null ){
		            builder.withValue(StructuredName.GIVEN_NAME    , entry.names[2]);
		          }
		          if( entry.names[3] !=null ){
		            builder.withValue(StructuredName.MIDDLE_NAME     , entry.names[3]);
		          }
		          if( entry.names[4] !=null ){
		            builder.withValue(StructuredName.FAMILY_NAME     , entry.names[4]);
		          }
		          if( entry.names[5] !=null ){
		            builder.withValue(StructuredName.SUFFIX       , entry.names[5]);
		          }
			      operationList.add(builder.build());
			  }

	          //write phones
	          if( entry.phones !=null ){
		          // Each phone is a pair of number and type, with the type passed as the string
		          // stored in the array.
		          for( String[] snumbers : entry.phones ){
		        	  ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		        		  .withValue(ContactsContract.Data.RAW_CONTACT_ID, baseId)
		        		  .withValue(ContactsContract.Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
		        		  .withValue(Phone.NUMBER, snumbers[0] )
		        		  .withValue(Phone.TYPE,   snumbers[1]   );
			          operationList.add(builder.build());
		          }
	          }

	          //write addresses
	          if( entry.addresses !=null ){
		          // Address slots are 0 formatted, 1 type, 2 PO box, 3 neighborhood, 4 street, 5
		          // city, 6 region, 7 postcode, 8 country and 9 label; the array needs all ten,
		          // and only non-null optional slots are written.
		          for( String[] saddress : entry.addresses ){
		        	  ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		        	  .withValue(ContactsContract.Data.RAW_CONTACT_ID, baseId)
		        	  .withValue(ContactsContract.Data.MIMETYPE,StructuredPostal.CONTENT_ITEM_TYPE)
		        	  .withValue(StructuredPostal.TYPE, saddress[1] )
		        	  .withValue(StructuredPostal.FORMATTED_ADDRESS, saddress[0] );
		        	  if( saddress[9] !=null ){
		        		  builder.withValue(StructuredPostal.LABEL, saddress[9]);
		                }
		                if( saddress[4] !=null ){
		                  builder.withValue(StructuredPostal.STREET, saddress[4]);
		                }
		                if( saddress[2] !=null ){
		                  builder.withValue(StructuredPostal.POBOX, saddress[2]);
		                }
		                if( saddress[3] !=null ){
		                  builder.withValue(StructuredPostal.NEIGHBORHOOD, saddress[3]);
		                }
		                if( saddress[5] !=null ){
		                  builder.withValue(StructuredPostal.CITY, saddress[5]);
		                }
		                if( saddress[6] !=null ){
		                  builder.withValue(StructuredPostal.REGION, saddress[6]);
		                }
		                if( saddress[7] !=null ){
		                  builder.withValue(StructuredPostal.POSTCODE, saddress[7]);
		                }
		                if( saddress[8] !=null ){
		                  builder.withValue(StructuredPostal.COUNTRY, saddress[8]);
		                }
			            operationList.add( builder.build() );
	              }
	          }

	          //write organizations
	          if( entry.organizations !=null ){
	              // Organization slots are 0 company, 1 type, 2 label and 3 title, each written
	              // only when non-null.
	              for( String[]sorganizations : entry.organizations ){
	                ContentProviderOperation.Builder builder = ContentProviderOperation
	                          .newInsert(ContactsContract.Data.CONTENT_URI)
	                          .withValue(ContactsContract.Data.RAW_CONTACT_ID, baseId)
	                          .withValue(ContactsContract.Data.MIMETYPE,Organization.CONTENT_ITEM_TYPE);

	                  if( sorganizations[0] !=null ){
	                    builder.withValue(Organization.COMPANY  , sorganizations[0]);
	                  }
	                  if( sorganizations[1] !=null ){
	                    builder.withValue(Organization.TYPE , sorganizations[1]);
	                  }
	                  if( sorganizations[2] !=null ){
	                    builder.withValue(Organization.LABEL, sorganizations[2]);
	                  }
	                  if( sorganizations[3] !=null ){
	                    builder.withValue(Organization.TITLE, sorganizations[3]);
	                  }

	                  operationList.add(builder.build());
	              }
	          }

	          //write birthday
	          if( entry.birthday != null ){
	              // The birthday string goes into DATA1 as given, tagged as a birthday event.
	              ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
	                .withValue(ContactsContract.Data.RAW_CONTACT_ID, baseId)
	                .withValue(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
	                .withValue(Event.DATA1, entry.birthday )
	                .withValue(Event.TYPE, Event.TYPE_BIRTHDAY );
	              operationList.add(builder.build());
	          }

	          //write emails
	          if( entry.emails != null){
	        	  // Each email is a pair of address and type.
	        	  for( String[] semails : entry.emails ){
		              ContentProviderOperation.Builder builder = ContentProviderOperation
		                   .newInsert(ContactsContract.Data.CONTENT_URI)
		                   .withValue(ContactsContract.Data.RAW_CONTACT_ID, baseId)
		                   .withValue(ContactsContract.Data.MIMETYPE,Email.CONTENT_ITEM_TYPE)
		                   .withValue(Email.DATA, semails[0] )
		                   .withValue(Email.TYPE, semails[1]    );
		              operationList.add(builder.build());
	        	  }
	          }

	          //write websites
	          if( entry.websites != null){
	        	  // Every website is stored with the generic TYPE_OTHER.
	        	  for( String sweb : entry.websites ){
		              ContentProviderOperation.Builder builder = ContentProviderOperation
		                   .newInsert(ContactsContract.Data.CONTENT_URI)
		                   .withValue(ContactsContract.Data.RAW_CONTACT_ID, baseId)
		                   .withValue(ContactsContract.Data.MIMETYPE,Website.CONTENT_ITEM_TYPE)
		                   .withValue(Website.URL, sweb )
		                   .withValue(Website.TYPE, Website.TYPE_OTHER);
		              operationList.add(builder.build());
	        	  }
	          }

	          //写的是备注
	          if( entry.note != null){
	        	  ContentProviderOperation.Builder builder = ContentProviderOperation
	               .newInsert(ContactsContract.Data.CONTENT_URI)
	               .withValue(ContactsContract.Data.RAW_CONTACT_ID, baseId)
	               .withValue(ContactsContract.Data.MIMETYPE,Note.CONTENT_ITEM_TYPE)
	               .withValue(Note.NOTE, entry.note );
	              operationList.add(builder.build());
	          }

	          //write nickname
	          if( entry.nickname != null){
	              ContentProviderOperation.Builder builder = ContentProviderOperation
	               .newInsert(ContactsContract.Data.CONTENT_URI)
	               .withValue(ContactsContract.Data.RAW_CONTACT_ID, baseId)
	               .withValue(ContactsContract.Data.MIMETYPE,Nickname.CONTENT_ITEM_TYPE)
	               .withValue(Nickname.NAME, entry.nickname );
	              operationList.add(builder.build());
	          }

	          //write photos
	          if( entry.photo != null){
	              // The photo is held as text; ByteCodec.decode turns its characters, from offset
	              // 0, into the value stored in the photo column.
	              ContentProviderOperation.Builder builder = ContentProviderOperation
	               .newInsert(ContactsContract.Data.CONTENT_URI)
	               .withValue(ContactsContract.Data.RAW_CONTACT_ID, baseId)
	               .withValue(ContactsContract.Data.MIMETYPE,Photo.CONTENT_ITEM_TYPE)
	               .withValue(Photo.PHOTO, ByteCodec.decode(entry.photo.toCharArray(), 0) );
	              operationList.add(builder.build());
	          }
	          // Operations apply in list order, so for type 4 the old data rows are deleted before
	          // the new ones are inserted.
	          resolver.applyBatch(ContactsContract.AUTHORITY, operationList);

	          // sync the group memberships of the written raw contact
	          ArrayList<Long> li=new ArrayList<Long>();
			  // li starts as the groups the entry should belong to and ends as the groups still to
			  // add.
			  if(entry.groupIds!=null){
				  for(int i=0;i<entry.groupIds.length;i++){
					  li.add(new Long(entry.groupIds[i]));
				  }
			  }
			  String number=null;
			  // Picks the first non-null phone entry and ends the loop by setting i to the length;
			  // for phones [null, ["123", "2"]] the number is "123".
			  for(int i=0;entry.phones!=null && i<entry.phones.length;i++){//从新传进来的number中，找到号码
					if(entry.phones[i]!=null){
						number=entry.phones[i][0];
						i=entry.phones.length;
					}
			  }
			  if(number!=null){//用此number去UserProfileStore中查找数据
					GroupSyncTask	groupSyncTask=new GroupSyncTask(context);
					long[] old_group_id;
					// When the number has a stored profile, each group it listed that the entry no
					// longer has gets a REMOVE op for this raw contact.
					if(UserProfileStore.getInstance().loadRecord(number)!=null){
						old_group_id=UserProfileStore.getInstance().loadRecord(number).groupIds;
						for(long l:old_group_id){
							if(!li.contains(new Long(l))){
								//组移除
								GroupInfo gif=new GroupInfo(null,GroupOperation.MODIFY_MEMBER);
								gif.groupId=l;
								SearchInfo si=new SearchInfo();
								si.rawContact_id=baseId;
								si.group_ops=GroupOp.REMOVE;

								gif.members.add(si);
								groupSyncTask.enqueue(gif);
							}
							// remove gets a Long object, so it removes by value, not by index, and
							// afterwards li holds only new groups. Example: stored {1, 2} and
							// entry {2, 3} remove 1 and leave li = {3}, which then gets an ADD.
							li.remove(new Long(l));
						}
					}

					// 然后得到多余添加的组member_of
					for(int i=0;i<li.size();i++){
						//组添加
						GroupInfo gif=new GroupInfo(null,GroupOperation.MODIFY_MEMBER);
						gif.groupId=li.get(i);
						SearchInfo si=new SearchInfo();
						si.rawContact_id=baseId;
				        si.group_ops=GroupOp.ADD;
				        gif.members.add(si);
						groupSyncTask.enqueue(gif);
					}
					// The sync task is submitted even when no add or remove was queued.
					IoService.getInstance().addTask(groupSyncTask,false);
			  }else{
				 // Without a phone number no stored profile can be found, so group memberships are
				 // not synced.
				 Log.e("RawContactWriteTask","这下真的错啦！！没有号码！！！");
			  }

		}
		// One step is reported for every path past the null check, including delete and
		// unrecognized sync types.
		if( listener !=null )
			listener.onEventStep(TaskEvent.horizontal, 1);
		return true;
	}
}
