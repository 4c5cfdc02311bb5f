package com.gexin.im.ui.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.GexinMainService;
import com.gexin.im.ui.appcache.AppRepository;
import com.igexin.increment.data.Consts;

import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.ServerConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Providers;
import tina.core.contact.GroupInfo;
import tina.core.contact.GroupRepository;
import tokeep.jni.SearchInfo;

/**
 * The program's start for the contacts, dialler and new message tests: the phone holds its system
 * group, two contacts and three calls, the launcher activity is built and the service it starts runs until
 * the contacts are in the search index.
 */
public final class ContactsStart {
	public static final String ZHANG = "13800000001";
	public static final String ZHANG_NAME = "张三";
	public static final String LI = "13900000002";
	public static final String LI_NAME = "李四";
	/** A number that is no contact: it only called, and the call was missed. */
	public static final String STRANGER = "13700000003";

	private ContactsStart() {
	}

	public static GexinMainActivity start() {
		Application app = RuntimeEnvironment.getApplication();
		// Nothing listens on port 1, so the app stays offline and no connection leaves this machine.
		ServerConfig.serverUrl = "socket://127.0.0.1:1/";
		AppRepository.apiUrl = "http://127.0.0.1:1/appdownload/api.php";
		Consts.UPDATE_URL = "http://127.0.0.1:1/api.php";
		Consts.REPORT_URL = "http://127.0.0.1:1/api.php";
		shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
				Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
				Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
		Providers.install();
		ContentResolver cr = app.getContentResolver();
		// Like a phone's, the provider's first group (id 1) is the system group of all contacts.
		ContentValues system = new ContentValues();
		system.put(ContactsContract.Groups.TITLE, "My Contacts");
		cr.insert(ContactsContract.Groups.CONTENT_URI, system);
		contact(cr, ZHANG_NAME, ZHANG);
		contact(cr, LI_NAME, LI);
		long now = System.currentTimeMillis();
		call(cr, ZHANG, CallLog.Calls.INCOMING_TYPE, now - 7200000L);
		call(cr, LI, CallLog.Calls.OUTGOING_TYPE, now - 3600000L);
		call(cr, STRANGER, CallLog.Calls.MISSED_TYPE, now - 60000L);

		GexinMainActivity activity = Robolectric.buildActivity(GexinMainActivity.class).setup().get();
		// the main service (the push SDK's stand-in starts the update module's service too)
		Intent started = shadowOf(app).getAllStartedServices().stream()
				.filter(i -> GexinMainService.class.getName().equals(i.getComponent().getClassName())).findFirst().orElse(null);
		if (started != null) {
			Robolectric.buildService(GexinMainService.class, started).create().startCommand(0, 1);
		}
		waitFor("contacts in the search index", () -> info(ZHANG) != null && info(LI) != null);
		settle();
		return activity;
	}

	/**
	 * Runs the main looper until the service has handed the pages every update it queued and
	 * queues none for a second (a reload that lands later would reset what a test shows).
	 */
	public static void settle() {
		long[] quietSince = { System.currentTimeMillis() };
		waitFor("the service's updates delivered", () -> {
			GexinMainService service = GexinMainService.instance;
			if (service == null || service.uiUpdatePending
					|| !service.pendingBundles.isEmpty()) {
				quietSince[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - quietSince[0] > 1000L;
		});
	}

	private static void contact(ContentResolver cr, String name, String number) {
		ContentValues v = new ContentValues();
		long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, v));
		v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		v.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		v.clear();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		v.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
	}

	private static void call(ContentResolver cr, String number, int type, long date) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, type == CallLog.Calls.MISSED_TYPE ? 0 : 30);
		cr.insert(CallLog.Calls.CONTENT_URI, v);
	}

	/**
	 * Adds a group holding these contacts to the phone and runs the service's observers until the
	 * app has loaded it and its members; returns its id.
	 */
	public static long group(String title, String... numbers) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Groups.TITLE, title);
		long id = ContentUris.parseId(cr.insert(ContactsContract.Groups.CONTENT_URI, v));
		for (String number : numbers) {
			v.clear();
			v.put(ContactsContract.Data.RAW_CONTACT_ID, info(number).rawContact_id);
			v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
			v.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, id);
			cr.insert(ContactsContract.Data.CONTENT_URI, v);
		}
		waitFor("the group and its members loaded", () -> {
			GroupInfo group = null;
			try {
				for (Object g : GroupRepository.getInstance().getGroups()) {
					if (((GroupInfo) g).groupId == id) {
						group = (GroupInfo) g;
					}
				}
			} catch (RuntimeException reloading) {
				return false;
			}
			for (String number : numbers) {
				SearchInfo member = info(number);
				if (group == null || member == null || !group.hasBit(member.memberShip)) {
					return false;
				}
			}
			return group != null;
		});
		settle();
		return id;
	}

	/** The contact with this number in the search index, or null. */
	public static SearchInfo info(String number) {
		ContactSearcher searcher = ContactSearcher.getInstance();
		SearchInfo[] all = searcher == null ? null : searcher.getAllInfos();
		if (all != null) {
			for (SearchInfo si : all) {
				if (number.equals(si.phoneNum)) {
					return si;
				}
			}
		}
		return null;
	}

	/** The rows the provider holds under uri. */
	public static int count(Uri uri, String selection, String[] args) {
		android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(uri, null, selection, args, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the service's threads work, until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000L;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for: " + what);
			}
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Clicks the first view under root whose click listener is of the given class. */
	public static boolean click(View root, Class<?> listener) {
		View.OnClickListener l = shadowOf(root).getOnClickListener();
		if (listener.isInstance(l)) {
			root.performClick();
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (click(((ViewGroup) root).getChildAt(i), listener)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Every bundle with this cmd that the pages broadcast on im.gexin.action so far. */
	public static List<Bundle> sent(int cmd) {
		List<Bundle> found = new ArrayList<Bundle>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (!"im.gexin.action".equals(intent.getAction())) {
				continue;
			}
			ArrayList<Bundle> bundles = intent.getParcelableArrayListExtra("bundle");
			if (bundles != null) {
				for (Bundle b : bundles) {
					if (b.getInt("cmd", Integer.MIN_VALUE) == cmd) {
						found.add(b);
					}
				}
			}
		}
		return found;
	}
}
