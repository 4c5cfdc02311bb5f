package tina.core.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.CallLog;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.DataLayer;
import im.gexin.talk.contact2.ListKind;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tokeep.jni.SearchInfo;

/** The phone's contacts: loaded into the search index, and restored from a backup. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {

	private GexinMainService service;
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		service = DataLayer.start();
		resolver = service.getContentResolver();
	}

	private long contact(String name, String number) {
		long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, raw);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, values);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver.insert(Data.CONTENT_URI, values);
		return raw;
	}

	@Test
	public void contactsReachTheSearchIndexAndAreFoundByPinyin() throws Exception {
		long raw = contact("张三", "138-0013-8000");
		contact("李四", "13900139000");
		ContentValues group = new ContentValues();
		group.put(Groups.TITLE, "Family");
		long groupId = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, group));
		ContentValues member = new ContentValues();
		member.put(Data.RAW_CONTACT_ID, raw);
		member.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
		member.put(GroupMembership.GROUP_ROW_ID, groupId);
		resolver.insert(Data.CONTENT_URI, member);
		new ContactGroupLoadTask(service).begin();

		assertEquals(2, new ContactLoader(service).load());

		SearchInfo[] hits = ContactSearcher.getInstance().searchByName("zs", null, ListKind.ContactType);
		assertNotNull(hits);
		SearchInfo hit = null;
		for (SearchInfo info : hits) {
			if ("13800138000".equals(info.phoneNum)) hit = info;
		}
		assertNotNull(hit);
		assertEquals("张三", hit.name);
		assertTrue(GroupRepository.getInstance().findGroup(groupId, null).hasBit(hit.memberShip));
		assertEquals("张三", AvatarLoader.getInstance().lookupDisplayName(service, "13800138000"));
		assertEquals(raw, AvatarLoader.getInstance().lookupRawContactId(service, "13800138000"));
	}

	private static ContactInfo card(String name, String number, String email) {
		ContactInfo info = new ContactInfo();
		info.fullName = name;
		info.names = new String[] { name, null, null, null, null, null };
		info.phones = new String[][] { { number, "2" } };
		info.emails = new String[][] { { email, "1" } };
		return info;
	}

	@Test
	public void aRestoreWritesContactsIntoTheProvider() throws Exception {
		contact("李四", "13900139000");
		FileOutputStream out = new FileOutputStream(ContactSession.packageFile(service, false, 0));
		out.write((card("张三", "13800138000", "zhang@example.com").serializeAll()
				+ card("李四", "13900139000", "li@example.com").serializeAll()).getBytes("UTF-8"));
		out.close();

		ContactSession session = new ContactRestoreTask(service, 2, null).restore();

		assertTrue(session.isRestored());
		assertEquals(1, session.changedCount);
		Map numbers = new HashMap();
		Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME,
				Phone.NUMBER, Phone.RAW_CONTACT_ID }, null, null, null);
		long restored = -1;
		while (cursor.moveToNext()) {
			numbers.put(cursor.getString(1), cursor.getString(0));
			if ("13800138000".equals(cursor.getString(1))) restored = cursor.getLong(2);
		}
		cursor.close();
		assertEquals(2, numbers.size());
		assertEquals("张三", numbers.get("13800138000"));
		// the whole card was written: read it back from the provider
		ContactInfo read = (ContactInfo) new ContactLookupTask(service, new int[] { (int) restored })
				.loadContacts().items.get(0);
		assertEquals("zhang@example.com", read.emails[0][0]);
		assertEquals(String.valueOf(Email.TYPE_HOME), read.emails[0][1]);
	}

	private void call(String number, long date, int type) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.DURATION, 30);
		values.put(CallLog.Calls.TYPE, type);
		resolver.insert(CallLog.Calls.CONTENT_URI, values);
	}

	@Test
	public void theCallLogIsGroupedAndItsMissedCallsCounted() {
		call("13800138000", 1000L, CallLog.Calls.MISSED_TYPE);
		call("13800138000", 2000L, CallLog.Calls.MISSED_TYPE);
		call("13900139000", 1000L, CallLog.Calls.MISSED_TYPE);
		// a missed call that was called back does not count
		call("13900139000", 3000L, CallLog.Calls.OUTGOING_TYPE);

		assertEquals(4, new CallLogSyncTask(service).load());

		assertEquals(2, CallLogManager.missedCount);
		List groups = CallLogManager.getCallGroups();
		assertEquals(3, groups.size());
		CallLogEntry newest = (CallLogEntry) groups.get(0);
		assertEquals("13900139000", newest.number);
		assertEquals(CallLog.Calls.OUTGOING_TYPE, newest.lastType);
		CallLogEntry missed = (CallLogEntry) groups.get(1);
		assertEquals("13800138000", missed.number);
		assertEquals(2, missed.calls.size());
		assertEquals(2000L, missed.lastDate);
	}
}
