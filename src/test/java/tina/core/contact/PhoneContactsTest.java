package tina.core.contact;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.CallLog;
import android.provider.ContactsContract.Data;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.ListKind;
import im.gexin.talk.contact2.UserProfileStore;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tina.core.io.IoService;
import tokeep.jni.SearchInfo;

/** The phone's contacts: loaded into the search index, and restored from a backup. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {

	private GexinMainService service;
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		service = stores();
		resolver = service.getContentResolver();
	}

	@Test
	public void contactsReachTheSearchIndexAndAreFoundByPinyin() throws Exception {
		long raw = contact("张三", "138-0013-8000");
		contact("李四", "13900139000");
		long groupId = group("Family", raw);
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

	@Test
	public void listingTheGroupsLeavesTheStarredGroupFoundById() throws Exception {
		long starred = group("Starred in Android");
		group("Family");
		new ContactGroupLoadTask(service).begin();

		GroupRepository.getInstance().getGroups();
		assertNotNull(GroupRepository.getInstance().findGroup(starred, null));
	}

	@Test
	public void editingAContactKeepsItsGroupsAndJoinsTheNewOne() throws Exception {
		long raw = contact("张三", "13800138000");
		long family = group("Family", raw);
		long work = group("Work");
		new ContactGroupLoadTask(service).begin();
		new ContactLoader(service).load();

		ContactInfo info = UserProfileStore.getInstance().loadRecord("13800138000");
		info.groupIds = new long[] { family, work };
		UserProfileStore.getInstance().syncRecord(info);
		// the group changes run on the contacts tasks' worker, in order
		CountDownLatch done = new CountDownLatch(1);
		IoService.getInstance().addTask(new BackgroundTask(service) {
			@Override
			public void begin() {
				done.countDown();
			}

			@Override
			public int getProgress() {
				return 0;
			}
		}, false);
		assertTrue(done.await(20, TimeUnit.SECONDS));

		List groups = new ArrayList();
		Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] { GroupMembership.GROUP_ROW_ID },
				Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[] { String.valueOf(raw), GroupMembership.CONTENT_ITEM_TYPE },
				GroupMembership.GROUP_ROW_ID);
		while (cursor.moveToNext()) {
			groups.add(cursor.getLong(0));
		}
		cursor.close();
		assertEquals(Arrays.asList(family, work), groups);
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

	@Test
	public void theCallLogIsGroupedAndItsMissedCallsCounted() {
		call("13800138000", CallLog.Calls.MISSED_TYPE, 1000L);
		call("13800138000", CallLog.Calls.MISSED_TYPE, 2000L);
		call("13900139000", CallLog.Calls.MISSED_TYPE, 1000L);
		// a missed call that was called back does not count
		call("13900139000", CallLog.Calls.OUTGOING_TYPE, 3000L);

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
