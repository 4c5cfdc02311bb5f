/*
 * Background task that applies queued group changes to the contacts provider when begun. enqueue
 * appends GroupInfo objects to pending, and begin, after super.begin, walks them in order and
 * switches on each one's operation. INSERT adds a group row and then its members, DELETE removes
 * the group and its membership rows, MODIFY_GROUP rewrites the group columns, and MODIFY_MEMBER
 * adds or removes single memberships. Groups are applied one at a time, so an exception for one
 * group leaves the groups after it unapplied.
 */
package tina.core.contact;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import tokeep.jni.SearchInfo;

/**
 * Applies the queued group changes to the contacts provider.
 */
public class GroupSyncTask extends BackgroundTask {

	/**
	 * begin processes these in insertion order.
	 */
	public List pending = new LinkedList();

	public GroupSyncTask(Context context) {

		super(context);
	}

	public void enqueue(GroupInfo groupInfo) {

		if (groupInfo == null) throw new NullPointerException();
		pending.add(groupInfo);
	}

	@Override
	public int getProgress() {

		return -3057;
	}

	@Override
	public void begin() throws OperationApplicationException, RemoteException,
			IOException, InterruptedException {

		super.begin();
		if (pending.isEmpty() == false) {
			Iterator it = pending.iterator();
			ContentProviderOperation.Builder oBuilder = null;
			ArrayList<ContentProviderOperation> operations = null;
			while (it.hasNext()) {
				GroupInfo info = (GroupInfo) it.next();
				switch (info.operation) {
				case INSERT:
					// A group whose toKey string is already in GroupRepository is rejected before
					// anything is written.
					if (GroupRepository.getInstance().containsGroup(info)) throw new IllegalArgumentException();
					ContentValues values = new ContentValues();
					values.put(Groups.TITLE, info.title);
					if (info.accountName != null) values.put(
							Groups.ACCOUNT_NAME, info.accountName);
					if (info.accountType != null) values.put(
							Groups.ACCOUNT_TYPE, info.accountType);
					if (info.notes != null) values.put(Groups.NOTES, info.notes);

					// New groups are always made visible, whatever groupVisible holds.
					values.put(Groups.GROUP_VISIBLE, 1);
					Uri result = context.getContentResolver()
							.insert(Groups.CONTENT_URI, values);
					if (info.members.isEmpty() == false) {
                      // The new group's row id is the last path segment of the Uri that insert
                      // returned.
                      long _Id = ContentUris.parseId(result);
                     operations = new ArrayList<ContentProviderOperation>(info.members.size());
                      Iterator it1 = info.members.iterator();
                     while (it1.hasNext()) {
                     SearchInfo obj = (SearchInfo) it1.next();
                           // Each member's rawContact_id becomes one group membership data row
                           // pointing at the new group, and all rows go in one batch.
                           oBuilder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                                 .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, _Id)
                                                 .withValue(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, obj.rawContact_id)
                                                 .withValue(Data.MIMETYPE,ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                           operations.add(oBuilder.build());
                      }
                      context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);

					}
					break;
				case DELETE:
					long groupId = info.groupId;
					// Ids of zero or below throw before any operation is built.
					if (groupId <= 0) throw new IllegalArgumentException(
							"Group ID is invalid!");

					operations = new ArrayList<ContentProviderOperation>(7);
					// The caller_is_syncadapter query parameter makes the provider act for a sync
					// adapter, removing rows outright instead of only flagging them deleted.
					oBuilder = ContentProviderOperation.newDelete(
							Uri.parse(Groups.CONTENT_URI
									+ "?caller_is_syncadapter=true"))
							.withSelection(Groups._ID + "=?", new String[] { Long
									.toString(groupId) });
					operations.add(oBuilder.build());

					// The group's membership data rows are deleted in the same batch, matched by
					// group row id and the membership MIME type.
					oBuilder = ContentProviderOperation
							.newDelete(Uri.parse(Data.CONTENT_URI + "?caller_is_syncadapter=true"))
							.withSelection(
									ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=? AND "
											+ Data.MIMETYPE + "=?",
									new String[] { Long.toString(groupId),
											GroupMembership.CONTENT_ITEM_TYPE });
					operations.add(oBuilder.build());

					context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
					break;
				case MODIFY_GROUP:
					groupId = info.groupId;
					// Unlike DELETE and MODIFY_MEMBER, a non-positive id here skips the group
					// without throwing.
					if (groupId <= 0) break;
					// The update is refused when the group's toKey string is already known to
					// GroupRepository.
					if (GroupRepository.getInstance().containsGroup(info)) throw new IllegalArgumentException();
					operations = new ArrayList<ContentProviderOperation>(7);
					// Every column is written, so null account or notes fields store null in the
					// provider.
					oBuilder = ContentProviderOperation
							.newUpdate(Groups.CONTENT_URI)
							.withSelection(Groups._ID + "=?",
									new String[] { Long.toString(groupId) })
							.withValue(Groups.TITLE, info.title)
							.withValue(Groups.ACCOUNT_NAME, info.accountName)
							.withValue(Groups.ACCOUNT_TYPE, info.accountType)
							.withValue(Groups.NOTES, info.notes)
							.withValue(Groups.GROUP_VISIBLE,
									info.groupVisible ? 1 : 0);
					operations.add(oBuilder.build());

					context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
					break;
				case MODIFY_MEMBER:
					groupId = info.groupId;
					if (groupId <= 0) throw new IllegalArgumentException(
							"Group ID is invalid!");
					operations = new ArrayList<ContentProviderOperation>(7);
					if (info.members.isEmpty() == false) {
						Iterator it1 = info.members.iterator();
						String value;
						while (it1.hasNext()) {
							SearchInfo obj = (SearchInfo) it1.next();
							// Members without a pending group operation add nothing to the batch.
							if (obj.group_ops == null) continue;
							switch (obj.group_ops) {
							case ADD:
								value = GroupMembership.CONTENT_ITEM_TYPE;
								oBuilder = ContentProviderOperation
										.newInsert(Data.CONTENT_URI)
										.withValue(GroupMembership.RAW_CONTACT_ID,
												obj.rawContact_id)
										.withValue(GroupMembership.GROUP_ROW_ID,
												groupId)
										.withValue(GroupMembership.MIMETYPE,
												value);
								break;
							case REMOVE:
								// Here value holds the MIMETYPE column name, used as the third
								// column of the selection, while the matching argument is the
								// membership item type.
								value = GroupMembership.MIMETYPE;
								oBuilder = ContentProviderOperation
										.newDelete(
												Uri.parse(Data.CONTENT_URI
														+ "?caller_is_syncadapter=true"))
										.withSelection(
												Data.RAW_CONTACT_ID
														+ "=? AND "
														+ GroupMembership.GROUP_ROW_ID
														+ "=? AND " + value + "=?",
												new String[] {
														Long.toString(obj.rawContact_id),
														Long.toString(groupId),
														GroupMembership.CONTENT_ITEM_TYPE });
								break;
							}

							// The operation is cleared once it becomes a provider operation, so a
							// later run does not repeat it.
							obj.group_ops = null;

							operations.add(oBuilder.build());
						}
					}
					// The batch is applied even when no member produced an operation.
					context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
					break;
				}
			}

		}

	}
}
