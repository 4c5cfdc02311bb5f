package im.gexin.talk.contact2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gexin.im.GexinMainService;
import com.gexin.im.ui.appcache.AppRepository;
import com.igexin.increment.data.Consts;

import im.gexin.talk.d.db.DatabaseBatchTask;
import im.gexin.talk.d.db.DatabaseHelper;
import im.gexin.talk.d.name.ContactNameResolver;
import im.gexin.talk.d.name.MessageCache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;

import standin.Providers;
import tina.core.contact.AvatarLoader;
import tina.core.contact.GroupRepository;
import tina.core.io.IoService;

/**
 * Test wiring of the data layer as the service sets it up: the stores, then the database opened
 * by one DatabaseBatchTask with the listeners in their order.
 */
public final class DataLayer {

	private DataLayer() {
	}

	/** A service whose stores are set, over fresh provider stand-ins and a fresh database. */
	public static GexinMainService start() throws Exception {
		DatabaseHelper.closeDatabase();
		// the stores are process singletons: drop the previous test's ones
		Class[] singletons = { BasicDataManager.class, BlacklistManager.class, ContactRegistry.class,
				ContactSearcher.class, FriendManager.class, GroupMemberTable.class, ImageStorage.class,
				MmsManager.class, UserProfileStore.class, ContactNameResolver.class, MessageCache.class,
				AvatarLoader.class, GroupRepository.class };
		for (Class type : singletons) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		Providers.install();
		AppRepository.apiUrl = "http://127.0.0.1:1/appdownload/api.php";
		Consts.UPDATE_URL = "http://127.0.0.1:1/api.php";
		Consts.REPORT_URL = "http://127.0.0.1:1/api.php";
		GexinMainService service = Robolectric.buildService(GexinMainService.class).get();
		GexinMainService.instance = service;
		ResourceHolder.resources = service.getResources();
		BasicDataManager.reset(service);
		service.ioService = IoService.init(service);
		service.dataStore = BasicDataManager.getInstance(service);
		service.dbHelper = BlacklistManager.init(service);
		service.groupManager = GroupMemberTable.getInstance(service);
		ContactSearcher2.getMainManager(service).reset();
		service.conversationStore = ContactSearcher2.getMainManager(service);
		service.contactSync = service.conversationStore;
		ContactSearch.getFactory(service).reset();
		service.messageManager = ContactSearch.getFactory(service);
		service.sessionManager = MmsManager.init(service);
		service.messageCache = MessageCache.getInstance();
		FriendManager.init(service);
		ContactRegistry.init(service);
		ContactNameResolver.getOrCreate(service);
		UserProfileStore.init(service);
		ImageStorage.init(service);
		ContactSearcher.createInstance(service);
		return service;
	}

	/** Opens the database and loads every store, as the service does at its start. */
	public static void load(GexinMainService service) throws Exception {
		DatabaseBatchTask open = new DatabaseBatchTask(service);
		open.addItem(service.dataStore);
		open.addItem(service.dbHelper);
		open.addItem(FriendManager.getInstance());
		open.addItem(service.conversationStore);
		open.addItem(service.groupManager);
		open.addItem(service.messageManager);
		open.begin();
	}

	/** Writes every store back, as the service does when it stops. */
	public static void save(GexinMainService service) throws Exception {
		DatabaseBatchTask close = new DatabaseBatchTask(service);
		close.addItem(service.dataStore);
		close.addItem(service.conversationStore);
		close.addItem(FriendManager.getInstance());
		close.addItem(service.messageManager);
		close.setReplaceMode(true);
		close.begin();
	}

	/** The first column of the first row, or null. */
	public static String value(GexinMainService service, String sql, String... args) {
		SQLiteDatabase db = DatabaseHelper.getDatabase(service);
		Cursor cursor = db.rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Waits up to five seconds for the queued database tasks to bring the query to the value. */
	public static String await(GexinMainService service, String expected, String sql, String... args)
			throws InterruptedException {
		String value = null;
		for (int i = 0; i < 100; i++) {
			value = value(service, sql, args);
			if (expected == null ? value == null : expected.equals(value)) break;
			Thread.sleep(50);
		}
		return value;
	}
}
