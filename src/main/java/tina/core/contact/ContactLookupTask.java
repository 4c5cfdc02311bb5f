package tina.core.contact;

import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tina.core.io.ByteCodec;

/**
 * Reads whole contacts from the contacts provider: every data row of the given raw contacts
 * becomes part of one {@link ContactInfo} per raw contact (names, phones, emails, addresses,
 * organizations, birthday, note, nickname, websites, photo and groups).
 */
public class ContactLookupTask extends BackgroundTask {

	private static final String[] COLUMNS = { Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.LOOKUP_KEY,
			Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7,
			Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA15 };

	final int[] rawContactIds;

	public ContactLookupTask(Context context, int[] rawContactIds) {

		super(context);
		this.rawContactIds = rawContactIds;
	}

	@Override
	public int getProgress() {

		return -3067;
	}

	@Override
	public void begin() throws OperationApplicationException, RemoteException,
			IOException, InterruptedException {

		super.begin();
		setResult(loadContacts());
	}

	/** Returns null when the provider gave no cursor. */
	public ContactBatch loadContacts() {

		StringBuilder selection = new StringBuilder(Data.RAW_CONTACT_ID + " in (");
		String[] args = new String[rawContactIds.length];
		for (int i = 0; i < rawContactIds.length; i++) {
			selection.append(i == 0 ? "?" : ",?");
			args[i] = String.valueOf(rawContactIds[i]);
		}
		selection.append(')');
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, COLUMNS,
				selection.toString(), args, Data.RAW_CONTACT_ID + ", " + Data._ID);
		if (cursor == null) return null;

		ContactBatch batch = new ContactBatch();
		ContactInfo info = null;
		List phones = null, emails = null, addresses = null, organizations = null, websites = null;
		List groupIds = null;
		try {
			while (cursor.moveToNext()) {
				long rawContactId = cursor.getLong(0);
				if (info == null || info.getRawContactId() != rawContactId) {
					if (info != null) finish(info, phones, emails, addresses, organizations, websites, groupIds);
					info = new ContactInfo(rawContactId);
					info.lookupKey = cursor.getString(2);
					batch.items.add(info);
					phones = new ArrayList();
					emails = new ArrayList();
					addresses = new ArrayList();
					organizations = new ArrayList();
					websites = new ArrayList();
					groupIds = new ArrayList();
				}
				String mimetype = cursor.getString(1);
				if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
					// 0 display, 1 prefix, 2 given, 3 middle, 4 family, 5 suffix
					info.names = new String[] { text(cursor, 3), text(cursor, 6), text(cursor, 4),
							text(cursor, 7), text(cursor, 5), text(cursor, 8) };
					info.fullName = info.names[0];
				} else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
					phones.add(new String[] { text(cursor, 3), text(cursor, 4) });
				} else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
					emails.add(new String[] { text(cursor, 3), text(cursor, 4) });
				} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
					// 0 formatted, 1 type, 2 PO box, 3 neighborhood, 4 street, 5 city, 6 region,
					// 7 postcode, 8 country, 9 label
					addresses.add(new String[] { text(cursor, 3), text(cursor, 4), text(cursor, 7),
							text(cursor, 8), text(cursor, 6), text(cursor, 9), text(cursor, 10),
							text(cursor, 11), text(cursor, 12), text(cursor, 5) });
				} else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
					// 0 company, 1 type, 2 label, 3 title
					organizations.add(new String[] { text(cursor, 3), text(cursor, 4), text(cursor, 5),
							text(cursor, 6) });
				} else if (Event.CONTENT_ITEM_TYPE.equals(mimetype)) {
					if (String.valueOf(Event.TYPE_BIRTHDAY).equals(text(cursor, 4))) info.birthday = text(cursor, 3);
				} else if (Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
					info.note = text(cursor, 3);
				} else if (Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) {
					info.nickname = text(cursor, 3);
				} else if (Website.CONTENT_ITEM_TYPE.equals(mimetype)) {
					websites.add(text(cursor, 3));
				} else if (Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {
					byte[] photo = cursor.getBlob(13);
					if (photo != null) info.photo = ByteCodec.encode(photo, 0, 76);
				} else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimetype)) {
					groupIds.add(Long.valueOf(cursor.getLong(3)));
				}
			}
			if (info != null) finish(info, phones, emails, addresses, organizations, websites, groupIds);
		} finally {
			cursor.close();
		}
		return batch;
	}

	private static String text(Cursor cursor, int column) {

		return cursor.isNull(column) ? null : cursor.getString(column);
	}

	private static void finish(ContactInfo info, List phones, List emails, List addresses,
			List organizations, List websites, List groupIds) {

		info.phones = (String[][]) phones.toArray(new String[phones.size()][]);
		info.emails = (String[][]) emails.toArray(new String[emails.size()][]);
		info.addresses = addresses.isEmpty() ? null : (String[][]) addresses.toArray(new String[addresses.size()][]);
		info.organizations = organizations.isEmpty() ? null : (String[][]) organizations.toArray(new String[organizations.size()][]);
		info.websites = websites.isEmpty() ? null : (String[]) websites.toArray(new String[websites.size()]);
		info.groupIds = new long[groupIds.size()];
		info.groupNames = new String[groupIds.size()];
		GroupRepository groups = GroupRepository.getInstance();
		for (int i = 0; i < info.groupIds.length; i++) {
			info.groupIds[i] = ((Long) groupIds.get(i)).longValue();
			GroupInfo group = groups.findGroup(info.groupIds[i], null);
			info.groupNames[i] = group != null ? group.displayName() : null;
		}
	}
}
