package tina.core.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import im.gexin.talk.contact2.ContactRegistry;
import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.task2.MmsTextCodec;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads every phone number of the phone's contacts into {@link AvatarLoader} (one
 * {@link ContactRecord} per number row, with the contact's group memberships), enables it, and
 * rebuilds the contact search index from it.
 */
public class ContactLoader extends BackgroundTask {

	public ContactLoader(Context context) {

		super(context);
	}

	@Override
	public int getProgress() {

		return -3070;
	}

	@Override
	public void begin() throws OperationApplicationException, RemoteException,
			IOException, InterruptedException {

		super.begin();
		load();
	}

	/** Returns the number of records read, or -1 when the provider gave no cursor. */
	public int load() {

		ContentResolver resolver = context.getContentResolver();
		// group memberships by raw contact id, as bits of the groups' sequence numbers
		Map memberships = new HashMap();
		Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] {
				Data.RAW_CONTACT_ID, GroupMembership.GROUP_ROW_ID },
				Data.MIMETYPE + "=?",
				new String[] { GroupMembership.CONTENT_ITEM_TYPE }, null);
		if (cursor != null) {
			GroupRepository groups = GroupRepository.getInstance();
			while (cursor.moveToNext()) {
				Long rawContactId = Long.valueOf(cursor.getLong(0));
				Long bits = (Long) memberships.get(rawContactId);
				long membership = GroupInfo.withBit(bits != null ? bits.longValue() : 0,
						groups.resolveSequence(cursor.getLong(1)));
				memberships.put(rawContactId, Long.valueOf(membership));
			}
			cursor.close();
		}

		cursor = resolver.query(Phone.CONTENT_URI, new String[] { Phone._ID,
				Phone.CONTACT_ID, Phone.RAW_CONTACT_ID, Phone.NUMBER,
				Phone.DISPLAY_NAME, Phone.STARRED, Phone.TIMES_CONTACTED,
				Phone.LAST_TIME_CONTACTED, Phone.PHOTO_ID }, null, null, null);
		if (cursor == null) return -1;

		AvatarLoader loader = AvatarLoader.getInstance();
		ContactRegistry registry = ContactRegistry.getInstance();
		loader.clearAll();
		int count = 0;
		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(3);
				if (number == null) continue;
				ContactRecord record = new ContactRecord(cursor.getInt(0),
						cursor.getInt(1), cursor.getInt(2));
				record.key = MmsTextCodec.normalizeNumber(number);
				record.name = cursor.isNull(4) ? record.key : cursor.getString(4);
				record.flagged = cursor.getInt(5) != 0;
				record.tier = cursor.getInt(6);
				record.timestamp = cursor.getLong(7);
				record.weight = cursor.getInt(8);
				Long membership = (Long) memberships.get(Long.valueOf(cursor.getLong(2)));
				if (membership != null) record.membership = membership.longValue();
				// numbers known as users of the app are marked as friends
				if (registry != null && registry.containsKey(record.key)) record.setFlag(2);
				loader.addRecord(record);
				count++;
			}
		} finally {
			cursor.close();
		}
		loader.enabled = true;

		ContactSearcher searcher = ContactSearcher.getInstance();
		if (searcher != null) searcher.reload();
		return count;
	}
}
