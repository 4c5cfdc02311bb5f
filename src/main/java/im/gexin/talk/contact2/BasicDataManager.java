/*
 * Keeps the app's process-wide settings, id counters and session state in static fields. It stores
 * them as id/value rows in a SQLite "config" table and builds HTTP API request URLs from them. As
 * a DatabaseListener, onCreate makes the table. onRowsLoaded reads every row back into the statics
 * by numeric id, then reseeds the contact, message and group-member counters from their tables.
 * onOpen writes the current statics out under the same ids. Single-value setters change one field
 * and queue a one-row replace on mainService.ioService, while saveConfigAsync queues a full onOpen
 * write. Instance methods need mainService, so getInstance(GexinMainService) must run first. The
 * class also loads and saves a serialized HashMap cache file.
 */
package im.gexin.talk.contact2;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.gexin.im.GexinMainService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BasicDataManager implements DatabaseListener {

	/**
	 * Persisted under config id 18, and "null" in the row loads back as 0.
	 */
	public static long lastMmsTime = 0L;
	public static long bindTime;
	public static int vcardVersion;
	public static int smsVersion;
	public static long contactSyncTime;
	public static long messageSyncTime;
	public static long groupSyncTime;
	public static long profileSyncTime;
	public static String signature;
	public static int fontSize;
	
	
	public static String version; // 版本号
	public static long sessionLast = 0L;

	private static BasicDataManager instance;

	public static boolean checkRegistered;
	public static String lastAlias;
	public static int mmsCount = 0;
	public static int syncCount = 0;
	public static int lastSyncState = 0;
	public static boolean alwaysAllowSendSms;
	public static int interceptSMS = 0; 


	/**
	 * Counters behind the next*Id methods. incrementAndGet gives each caller a distinct value
	 * across threads. onRowsLoaded reseeds contactId, messageId and GroupMemId from the tables'
	 * max ids, so new ids follow existing rows: if max(id) in message is 41, nextMessageId returns
	 * 42.
	 */
	private static AtomicInteger contactId = new AtomicInteger(0);
	private static AtomicInteger messageId = new AtomicInteger(0);
	private static AtomicInteger GroupMemId = new AtomicInteger(0);
	private static AtomicInteger sessionCounter = new AtomicInteger(0);
	
	public static String inviteMessage;
	public static long lastUpdateTime;

	public static boolean loggedOut;

	public static boolean isSynced;
	
	public static boolean bindSina;
	
	public static boolean bindQq;
	public static boolean multiMsgNoWarning = false;
	public static String geName;
	public static String gePassword;
	public static Long sinaExpires;
	
	
	/**
	 * Tri-state values for statusSms and statusFlags, and reset puts both back to FLAG_NONE.
	 */
	public static byte FLAG_NONE = 0, FLAG_ON = 1,
			FLAG_UNSET = -1;
	public static byte statusSms = FLAG_NONE;
	public static byte statusFlags = FLAG_NONE;
	public static byte status;

	/**
	 * Loaded from id 6, where the text "null" gives true. On load it is also copied into
	 * mainService.autoReconnect and mainService.syncOnStart.
	 */
	public static boolean dispatchEnabled = true;

	public static String updateDescription;
	public static String updateDownloadUrl;
	public static String deviceModel;
	public static String subscriberId;
	public static String deviceId;
	public static String clientVersion;
	public static String phoneNumber;
	public static String appKey;

	public static String inviteText = "给你推荐个不错的免费发短信软件，跨网发也免费，省流量还方便，不怎么耗电，建议你也试试，点击 http://short.example/dl 下载";
	public static long lastBindTime = 0L;
	public static long cacheTimeout;
	public static String configVersion;
	public static String serverUrl;
	/** Address of the app's HTTP API (api.php?action=...). */
	public static String apiUrl = "http://api.msgapp.example/api.php";
	
	public static int retryCount = 0;
	
	GexinMainService mainService;
	/**
	 * Private, so the only way to create it is getInstance(GexinMainService).
	 */
	private BasicDataManager(GexinMainService gexinService){
		mainService = gexinService;
	}
	public static int nextMessageId() {
		return messageId.incrementAndGet();
	}

	public static int nextContactId() {
		return contactId.incrementAndGet();
	}

	public static int nextSessionId() {
		return sessionCounter.incrementAndGet();
	}
	public static int nextGroupMemberId() {
		return GroupMemId.incrementAndGet();
	}

	/**
	 * Returns null until the other overload has run, and again after clear or reset set instance
	 * to null.
	 */
	public static BasicDataManager getInstance(){
		return instance;
	}

	/**
	 * Creates the singleton on first call. Once an instance exists, the argument is ignored and
	 * the existing object keeps its original mainService.
	 */
	public static BasicDataManager getInstance(GexinMainService gexinService){
		if (instance == null) {
			instance = new BasicDataManager(gexinService);
		}
		return instance;
	}
	
	/**
	 * When name is null the column is left out. Because db.replace deletes and reinserts the row
	 * by its primary key id, a replace built this way leaves name NULL. value is always put, even
	 * when null.
	 */
	public ContentValues buildConfigValues(int id, String name, String value) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		if (name != null) {
			values.put("name", name);
		}

		values.put("value", value);

		return values;
	}

	/**
	 * Converts with String.valueOf, so 5 is stored as "5".
	 */
	public ContentValues buildConfigValues(int id, String name, int value) {
		return buildConfigValues(id, name, String.valueOf(value));
	}

	/**
	 * Writes at once on the given db, replacing the row with this id, and onOpen is its only
	 * caller.
	 */
	private void saveConfigValue(SQLiteDatabase db, int id, String value) {
		db.replace("config", null, buildConfigValues(id, null, value));
	}
	
	
	/**
	 * 保存当前基础数据到数据库中
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		// Every id written here must match its case in onRowsLoaded, or a value loads into another
		// field. Values go through String.valueOf, so a null reference is stored as the text
		// "null", which the loader maps back to a default.
		saveConfigValue(db, 1, String.valueOf(sessionLast));
		saveConfigValue(db, 3, String.valueOf(messageId.get()));
		saveConfigValue(db, 2, String.valueOf(contactId.get()));
		saveConfigValue(db, 31, String.valueOf(GroupMemId.get()));
		saveConfigValue(db, 4, String.valueOf(sessionCounter.get()));
		saveConfigValue(db, 5, String.valueOf(lastBindTime));
		saveConfigValue(db, 6, String.valueOf(dispatchEnabled));
		saveConfigValue(db, 8, String.valueOf(checkRegistered));
		// The text "null" is stored and assigned back to the field. Case 9 loads it unchanged, so
		// after a round trip lastAlias holds "null" rather than null.
		if (lastAlias == null) {
			lastAlias = "null";
		}
		saveConfigValue(db, 9, String.valueOf(lastAlias));

		saveConfigValue(db, 10, String.valueOf(alwaysAllowSendSms));
		saveConfigValue(db, 11, String.valueOf(interceptSMS));

		saveConfigValue(db, 12, String.valueOf(bindSina));
		saveConfigValue(db, 13, String.valueOf(cacheTimeout));
		saveConfigValue(db, 14, String.valueOf(configVersion));
		saveConfigValue(db, 15, String.valueOf(serverUrl));
		saveConfigValue(db, 16, String.valueOf(bindQq));
		saveConfigValue(db, 17, String.valueOf(mmsCount));
		saveConfigValue(db, 18, String.valueOf(lastMmsTime));
		saveConfigValue(db, 19, String.valueOf(syncCount));
		// Id 20 is written as the constant 1, so the next load sets lastSyncState to 1.
		saveConfigValue(db, 20, String.valueOf(1));
		saveConfigValue(db, 22, String.valueOf(multiMsgNoWarning));
		saveConfigValue(db, 23, String.valueOf(geName));
		saveConfigValue(db, 24, String.valueOf(gePassword));
		saveConfigValue(db, 25, String.valueOf(configFlags));
		// The client version literal goes under id 26, which onRowsLoaded reads into version.
		saveConfigValue(db, 26, "2.4.6");
		saveConfigValue(db, 27, String.valueOf(appKey));
		// inviteMessage here and inviteText under id 30 are passed as-is. A null therefore reaches
		// the row as SQL NULL instead of the text "null".
		saveConfigValue(db, 28, inviteMessage);
		saveConfigValue(db, 29, String.valueOf(bindTime));
		saveConfigValue(db, 30, inviteText);
		
		saveConfigValue(db, 32, String.valueOf(contactSyncTime));
		saveConfigValue(db, 33, String.valueOf(messageSyncTime));
		saveConfigValue(db, 34, String.valueOf(groupSyncTime));
		saveConfigValue(db, 35, String.valueOf(profileSyncTime));
		saveConfigValue(db, 36, String.valueOf(vcardVersion));
		saveConfigValue(db, 37, String.valueOf(smsVersion));
		saveConfigValue(db, 38, String.valueOf(lastUpdateTime));
		saveConfigValue(db, 39, String.valueOf(fontSize));
		saveConfigValue(db, 40, String.valueOf(signature));
		// sinaExpires is a Long, so String.valueOf(Object) stores "null" when it is unset.
		saveConfigValue(db, 41, String.valueOf(sinaExpires));
		
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates the table only if it is missing. id is the integer primary key that lets replace
		// overwrite a row by id.
		db.execSQL("create table if not exists config (id integer primary key,"
						+ "name text,"
						+ "value text)");
	}
	
	/**
	 * A bit field stored under id 25, where bit n is mask 1<<n. Bits 1, 2, 5 and 6 read true when
	 * set, while bits 3 and 4 read true when clear. So configFlags 0 means isSixinOn and
	 * isNewspaperOn are both true and the other getters false.
	 */
	public static int configFlags;
	
	@Override
	public void onRowsLoaded(SQLiteDatabase db, Cursor cursor) {
		// Rows are read in id order, and any id without a case is skipped. Each case first maps
		// the text "null" written by onOpen to a default. A non-numeric value under a numeric id
		// makes parseInt or parseLong throw NumberFormatException out of this method, after
		// finally closes the cursor.
		Cursor configCursor = db.rawQuery("select id, value from config order by id", null);
		int id;
		String value;
		try {
		while (configCursor.moveToNext()) {
			id = configCursor.getInt(0);
			value = configCursor.getString(1);
			switch (id) {
			case 1: {
				sessionLast = value.equals("null") ? 0 : Long.parseLong(value);
				break;
			}
			case 2: {
				contactId.set(value.equals("null") ? 0 : Integer.parseInt(value));
				break;
			}
			case 3: {
				messageId.set(value.equals("null") ? 0 : Integer.parseInt(value));
				break;
			}
			case 4: {
				sessionCounter.set(value.equals("null") ? 0 : Integer.parseInt(value));
				break;
			}
			case 5: {
				lastBindTime = value.equals("null") ? 0 : Long.parseLong(value);
				break;
			}
			case 6: {
				// Anything but "true" (ignoring case) parses to false, and "null" gives true. The
				// result is pushed straight into the two mainService fields.
				dispatchEnabled = value.equals("null") ? true : Boolean
						.parseBoolean(value);
				mainService.autoReconnect = dispatchEnabled;
				mainService.syncOnStart = dispatchEnabled;
				break;
			}
			case 8: {
				checkRegistered = value.equals("null") ? false : Boolean.parseBoolean(value);
				break;
			}
			case 9: {
				lastAlias = value;
				break;
			}
			case 10: {
				alwaysAllowSendSms = value.equals("null") ? false : Boolean
						.parseBoolean(value);
				break;
			}
			case 11: {
				// Accepts the boolean text form as well as numbers: "true" gives 0, "false" gives
				// 1, "2" gives 2 and "null" gives 0.
				if ("true".equals(value)) {
					interceptSMS = 0;
				} else if ("false".equals(value)) {
					interceptSMS = 1;
				} else {
					interceptSMS = value.equals("null") ? 0 : Integer
							.parseInt(value);
				}
				break;
			}
			case 12: {
				bindSina = value.equals("null") ? false : Boolean.parseBoolean(value);
				break;
			}
			case 13: {
				cacheTimeout = value.equals("null") ? 0 : Long.parseLong(value);
				break;
			}
			case 14: {
				configVersion = value;
				break;
			}
			case 15: {
				serverUrl = value;
				break;
			}
			case 16: {
				bindQq = value.equals("null") ? false : Boolean.parseBoolean(value);
				break;
			}
			case 17: {
				mmsCount = value.equals("null") ? 0
						: Integer.parseInt(value);
				break;
			}
			case 18: {
				lastMmsTime = value
						.equals("null") ? 0 : Long.parseLong(value);
				break;
			}
			case 19: {
				syncCount = value.equals("null") ? 0
						: Integer.parseInt(value);
				break;
			}
			case 20: {
				lastSyncState = value.equals("null") ? 0
						: Integer.parseInt(value);
				break;
			}
			case 22: {
				multiMsgNoWarning = value.equals("null") ? false : Boolean.parseBoolean(value);
				break;
			}
			case 23: {
				geName = value.equals("null") ? null : value;
				break;
			}
			case 24: {
				gePassword = value.equals("null") ? null : value;
				break;
			}
			case 25: {
				configFlags = value.equals("null") ? 0 : Integer
						.parseInt(value);
				// mainService.permissionsGranted mirrors bit 5 (0x20) of the loaded flags. For
				// example, configFlags 34 (0x22) sets it to true.
				mainService.permissionsGranted = isBit5();
				break;
			}
			case 26: {
				version = value.equals("null") ? null : value;
				break;
			}
			case 27: {
				appKey = value.equals("null") ? null : value;
				break;
			}
			case 28: {
				inviteMessage = value.equals("null") ? null : value;
				break;
			}
			case 29: {
				bindTime = value
						.equals("null") ? 0 : Long.parseLong(value);
				break;
			}
			case 30: {
				inviteText = value.equals("null") ? null : value;
				break;
			}
			case 31: {
				GroupMemId.set(value.equals("null") ? 0 : Integer.parseInt(value));
				break;
			}
			case 32: {
				contactSyncTime = value.equals("null") ? 0
						: Long.parseLong(value);
				break;
			}
			case 33: {
				messageSyncTime = value.equals("null") ? 0
						: Long.parseLong(value);
				break;
			}
			case 34: {
				groupSyncTime = value.equals("null") ? 0
						: Long.parseLong(value);
				break;
			}
			case 35: {
				profileSyncTime = value.equals("null") ? 0
						: Long.parseLong(value);
				break;
			}
			case 36: {
				vcardVersion = value.equals("null") ? 0
						: Integer.parseInt(value);
				break;
			}
			case 37: {
				smsVersion = value.equals("null") ? 0
						: Integer.parseInt(value);
				break;
			}
			case 38: {
				lastUpdateTime = value.equals("null") ? 0
						: Long.parseLong(value);
				break;
			}
			case 39: {
				fontSize = value.equals("null") ? 0 : Integer.parseInt(value);
				
				break;
			}
			case 40: {
				signature = value.equals("null") ? null : value;
				break;
				
				
			}
			case 41: {
				// "null" yields 0, boxed into the Long field.
				sinaExpires = value.equals("null") ? 0 : Long.parseLong(value);
				break;
			}
			}
		} //end of while
		} finally {
			configCursor.close();
		}

		// The stored counters for ids 2, 3 and 31 are overwritten here by each table's real
		// max(id). An empty table returns SQL NULL, which getString gives as null, so the counter
		// becomes 0. sessionCounter is not reseeded and keeps its config value.
		Cursor contactCursor = db.rawQuery("select max(id) from Contact", null);
		if (contactCursor.moveToFirst()) {
			value = contactCursor.getString(0);
			contactId.set(value == null || value.equals("null") ? 0 : Integer.parseInt(value));
		}
		contactCursor.close();
		Cursor messageCursor = db.rawQuery("select max(id) from message", null);
		if (messageCursor.moveToFirst()) {
			value = messageCursor.getString(0);
			messageId.set(value == null || value.equals("null") ? 0 : Integer.parseInt(value));
		}
		messageCursor.close();
		Cursor groupMemberCursor = db.rawQuery("select max(id) from groupmember", null);
		if (groupMemberCursor.moveToFirst()) {
			value = groupMemberCursor.getString(0);
			GroupMemId.set(value == null || value.equals("null") ? 0 : Integer.parseInt(value));
		}
		groupMemberCursor.close();
		System.out.println("GexinBasicDataManager unBindWeiBoForExpires bindSina = "+bindSina);
		System.out.println("GexinBasicDataManager unBindWeiBoForExpires sinaExpiresStatus = "+sinaExpiresStatus);
		// Clears the binding once the wall clock in milliseconds reaches sinaExpires, and a stored
		// 0 clears it on the first load. Only id 41 is queued for saving here. bindSina=false
		// stays in memory until the next full onOpen write.
		if(bindSina && (System.currentTimeMillis() >= sinaExpires) ){ //令牌过期并已绑定微博
			bindSina = false;
			sinaExpires = 0L;
			saveConfig(41, "sinaExpires",
					String.valueOf(sinaExpires));
			sinaExpiresStatus = false;
			System.out.println("GexinBasicDataManager unBindWeiBoForExpires");
		}
	}
	
	/**
	 * 保存config表中的某一个数据
	 */
	public void saveConfig(int id, String key, String value){
		// Queues a single-row replace on ioService and returns before the write happens. The row
		// keeps the given key as its name column.
		mainService.ioService.submit(new ConfigInsert(this, mainService, buildConfigValues(id, key, value)), false, true);
	}
	
	/**
	 * Saves only on a real change, so repeated calls with the same value queue no tasks.
	 */
	public void setMultiMsgNoWarning(boolean multiMsgNO) {
		if (multiMsgNoWarning != multiMsgNO) {
			multiMsgNoWarning = multiMsgNO;
			saveConfig(22, "multiMsgNoWarning", 
					String.valueOf(multiMsgNoWarning));
			
		}
	}
	
	/**
	 * The bit is changed first, then the whole flag word is saved under id 25, the same pattern as
	 * every bit setter here.
	 */
	public void setOfflineVoiceUnsent(boolean unsent) {
		if (isOfflineVoiceUnsent() != unsent) {
			setConfigBit((byte)1, unsent);
			saveConfig(25, "configEx", String.valueOf(configFlags));
		}
	}
	public void setNonGexinVoiceUnsent(boolean unsent) {
		if (isNonGexinVoiceUnsent() != unsent) {
			setConfigBit((byte)2, unsent);
			saveConfig(25, "configEx", String.valueOf(configFlags));
		}
	}
	public void setSixinOn(boolean on) {
		if (isSixinOn() != on) {
			// Bits 3 and 4 are stored inverted, so turning the feature on clears the bit. For
			// example, configFlags 0x08 with setSixinOn(true): isSixinOn() is false, so bit 3 is
			// cleared, giving 0x00.
			setConfigBit((byte)3, !on);
			saveConfig(25, "configEx", String.valueOf(configFlags));
		}
	}
	public void setNewspaperOn(boolean on) {
		if (isNewspaperOn() != on) {
			setConfigBit((byte)4, !on);
			saveConfig(25, "configEx", String.valueOf(configFlags));
		}
	}
	public void setBit5(boolean bit5) {
		if (isBit5() != bit5) {
			setConfigBit((byte)5, bit5);
			saveConfig(25, "configEx", String.valueOf(configFlags));
		}
	}
	/**
	 * Compares in a null-safe way. Changing to null saves the text "null" through String.valueOf,
	 * and case 23 maps that back to null on load.
	 */
	public void setGeName(String geName){
		if (geName == null) {
			if(BasicDataManager.geName !=null){
				BasicDataManager.geName = geName;
				saveConfig(23, "geName", String.valueOf(BasicDataManager.geName));
			}
		}else{
			if(!geName.equals(BasicDataManager.geName)){
				BasicDataManager.geName = geName;
				saveConfig(23, "geName", String.valueOf(BasicDataManager.geName));
			}
		}
		
		
	}
	public void setBit6(boolean bit6) {
		if (isBit6() != bit6) {
			setConfigBit((byte)6, bit6);
			saveConfig(25, "configEx", String.valueOf(configFlags));
		}
	}
	
	
	
	
	
	/**
	 * Each getter tests one bit of configFlags: 0x2 is bit 1, 0x4 bit 2, 0x8 bit 3, 0x10 bit 4,
	 * 0x20 bit 5 and 0x40 bit 6, matching the byte each setter passes.
	 */
	public boolean isOfflineVoiceUnsent() {
		return (configFlags & 0x2) > 0;
	}	
	public boolean isNonGexinVoiceUnsent() {
		return (configFlags & 0x4) > 0;
	}
	//第3、4位取反保存：位为0时返回true
	public boolean isSixinOn() {
		return (configFlags & 0x8) <= 0;
	}
	public boolean isNewspaperOn() {
		return (configFlags & 0x10) <= 0;
	}
	public boolean isBit5() {
		return (configFlags & 0x20) > 0;
	}
	public boolean isBit6() {
		return (configFlags & 0x40) > 0;
	}

	/**
	 * Flags outside 0..31 are ignored because an int has only 32 bit positions. For example, flag
	 * 3 with on=true ORs in 8, and with on=false ANDs with ~8.
	 */
	public void setConfigBit(byte flag, boolean on) {
		if (flag <= 31 && flag >= 0) {
			if (on) {
				configFlags |= (1 << flag);
			} else {
				configFlags &= ~(1 << flag);
			}
		}
	}

	/**
	 * Besides the config row, the value is copied into the "com.gexin.service" SharedPreferences
	 * opened with MODE_MULTI_PROCESS, and commit writes it synchronously.
	 */
	public void setInterceptSms(int intercep) {
		if (interceptSMS != intercep) {
			interceptSMS = intercep;
			saveConfig(11, "interceptSMS", String.valueOf(interceptSMS));
			SharedPreferences sharedPreferences = mainService
					.getSharedPreferences("com.gexin.service", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("interceptSMS", intercep);
			editor.commit();
		}
	}
	
	public void setAlwaysAllowSendSms(boolean alwaysAllow) {
		if (alwaysAllowSendSms != alwaysAllow) {
			alwaysAllowSendSms = alwaysAllow;
			saveConfig(10, "alwaysAllowSendSms", String.valueOf(alwaysAllowSendSms));
		}
	}
	
	
	/**
	 * 异步批量保存config表数据
	 * @param values
	 */
	public void insertValues(ContentValues[] values){
		// InsertConfigTask replaces one config row per array element on the io thread.
		mainService.ioService.submit(new InsertConfigTask(this, mainService, values), false, true);
	}

	
	
	/**
	 * Resets session fields in memory only and writes nothing to the config table. The current
	 * interceptSMS is copied into SharedPreferences. It also nulls instance, so getInstance()
	 * returns null while this object keeps working through its own mainService.
	 */
	public void clear() {
		sessionLast = 0;
		checkRegistered = false;
		lastBindTime = 0L;
		dispatchEnabled = true;
		lastAlias = null;
		loggedOut = false;
		isSynced = false;
		instance = null;
		clientVersion = null;
		deviceId = null;
		subscriberId = null;
		deviceModel = null;
		phoneNumber = null;
		alwaysAllowSendSms = true;
		SharedPreferences sharedPreferences = mainService
				.getSharedPreferences("com.gexin.service",
						Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("interceptSMS", interceptSMS);
		editor.commit();
		
		bindSina = false;
		multiMsgNoWarning = false;
	}

	/**
	 * 重置所有基础数据为默认值，并读取设备信息
	 */
	public static void reset(Context context) {
		sessionLast = 0L;
		contactId.set(0);
		messageId.set(0);
		sessionCounter.set(0);
		GroupMemId.set(0);
		checkRegistered = false;
		lastBindTime = 0L;
		dispatchEnabled = true;
		lastAlias = null;
		mmsCount = 0;
		lastMmsTime = 0L;
		syncCount = 0;
		lastSyncState = 0;
		configFlags = 0;
		vcardVersion = 0;
		smsVersion = 0;
		appKey = "YOUR_APP_KEY";
		inviteMessage = "我正在使用#短信助手#手机客户端玩新浪微博，方便又简单！它能让我微博24小时在线，微博私信会变成短信发到我的手机,你也快来尝试吧！";
		loggedOut = false;
		isSynced = false;
		status = 0;
		updateDescription = null;
		updateDownloadUrl = null;
		version = null;
		instance = null;
		
		clientVersion = "2.4.6";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		subscriberId = tm.getSubscriberId();
		deviceModel = Build.MODEL;
		phoneNumber = tm.getLine1Number();
		phoneNumber = phoneNumber == null ? "" : phoneNumber;
		
		alwaysAllowSendSms = true;
		interceptSMS = 0;
		
		bindSina = false;
		bindQq = false;
		multiMsgNoWarning = false;
		
		// 10 * 60 * 1000 = 600000 ms, which is ten minutes.
		cacheTimeout = 10 * 60 * 1000;
		configVersion = "";
		serverUrl = "http://msgapp.example/_";
		geName = null;
		gePassword = null;
		
		sinaExpires = 0L;
		sinaExpiresStatus = true;
		inviteText = "给你推荐个不错的免费发短信软件，跨网发也免费，省流量还方便，不怎么耗电，建议你也试试，点击 http://short.example/dl 下载";
		signature = null;
		retryCount = 0;
		statusSms = FLAG_NONE;
		statusFlags = FLAG_NONE;
		contactSyncTime = 0;
		messageSyncTime = 0;
		groupSyncTime = 0;
		profileSyncTime = 0;
	}
	
	/**
	 * Returns null when the file did not exist (an empty file is created first) and for any open,
	 * read or class error. An existing empty file throws EOFException, an IOException, so it also
	 * yields null. Otherwise it returns the deserialized map.
	 */
	public static HashMap loadImsiCache(){
		File imsiFile = new File("/sdcard/libs/imsi.db");
		try {
			if(!imsiFile.exists()){
				imsiFile.createNewFile();       
				return null;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		HashMap imsiMap = new HashMap();
		try {
			FileInputStream fi = new FileInputStream("/sdcard/libs/imsi.db");  
			try {
			ObjectInput in = openImsiCacheStream(fi); 
             imsiMap = (HashMap)in.readObject();     
            in.close();    
			} finally {
				fi.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			imsiMap = null;
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			imsiMap = null;
		} catch (IOException e) {
			e.printStackTrace();
			imsiMap = null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			imsiMap = null;
		} 
		
		return imsiMap;
	}
	/**
	 * resolveClass rejects any class except HashMap and java.lang.* with InvalidClassException.
	 * That is an IOException, so loadImsiCache returns null. Entries in the map must therefore be
	 * java.lang types such as String.
	 */
	private static ObjectInputStream openImsiCacheStream(InputStream source) throws IOException {
		return new ObjectInputStream(source) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!HashMap.class.getName().equals(name) && !name.startsWith("java.lang.")) {
					throw new InvalidClassException(name, "Unexpected class in imsi cache");
				}
				return super.resolveClass(desc);
			}
		};
	}
	/**
	 * Overwrites the whole file with one serialized map. Errors are only printed, so callers
	 * cannot tell whether the save succeeded.
	 */
	public static void saveImsiCache(HashMap imsiMap) {
		File imsiFile = new File("/sdcard/libs/imsi.db");
		try {
			if(!imsiFile.exists()){
				imsiFile.createNewFile();       
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			FileOutputStream fo = new FileOutputStream("/sdcard/libs/imsi.db");
			ObjectOutput out = new ObjectOutputStream(fo);
			out.writeObject(imsiMap);
            out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * The builders from here down append query parameters to apiUrl without URL-encoding, so
	 * arguments must already be query-safe. For example, with sessionLast 12, getMmsUrl(7) gives
	 * apiUrl + "?action=getmms&session_last=12&mmsid=7".
	 */
	public static String getMmsUrl(long mmsid) {
		String url = apiUrl;
		url += "?action=" + "getmms";
		url += "&session_last=" + Long.toString(sessionLast);
		url += "&mmsid=" + Long.toString(mmsid);
		return url;
	}
	public static String getVcardUrl(long modifyTime, long photoTime) {
		String url = apiUrl;
		url += "?action=" + "getvcard";
		url += "&appkey=";
		url += "&session_last=" + sessionLast;
		url += "&version=2.4.6";
		url += "&clientid=" + "YOUR_CLIENT_ID";
		url += "&photo_time=" + photoTime;
		url += "&modify_time=" + modifyTime;
		return url;
	}
	public static String getSetVcardUrl() {
		String url = apiUrl;
		url += "?action=" + "setvcard";
		url += "&appkey=";
		url += "&session_last=" + sessionLast;
		url += "&version=2.4.6";
		url += "&clientid=" + "YOUR_CLIENT_ID";
		return url;
	}
	public static String getCheckAppBindUrl(String appkey) {
		String url = apiUrl;
		url += "?action=" + "checkappbind";
		url += "&appkey=" + appkey;
		url += "&session_last=" + sessionLast;
		return url;
	}
	public static String getBindMobileUrl(String appkey) {
		String url = apiUrl;
		url += "?action=" + "appbindmobile";
		url += "&appkey=" + appkey;
		url += "&session_last=" + sessionLast;
		return url;
	}
	public static String getUnbindMobileUrl(String appkey) {
		String url = apiUrl;
		url += "?action=" + "appunbindmobile";
		url += "&appkey=" + appkey;
		url += "&session_last=" + sessionLast;
		return url;
	}
	public static String getIsFollowedUrl(String appkey, String targetId) {
		String url = apiUrl;
		url += "?action=" + "appisfollowed";
		url += "&session_last=" + Long.toString(sessionLast);
		url += "&appkey=" + appkey + "&clientid=" + "YOUR_CLIENT_ID" + "&target_id=" + targetId;
		return url;
	}
	public static String getFollowersUrl(String appkey) {
		String url = apiUrl;
		url += "?action=" + "appgetfollowers";
		url += "&session_last=" + Long.toString(sessionLast);
		url += "&appkey=" + appkey + "&clientid=" + "YOUR_CLIENT_ID" + "&format=" + "json";
		return url;
	}
	public static String getWmsmsNumUrl(String appkey) {
		String url = apiUrl;
		url += "?action=" + "appgetwmsmsnum";
		url += "&session_last=" + Long.toString(sessionLast);
		url += "&appkey=" + appkey + "&clientid=" + "YOUR_CLIENT_ID" + "&format=" + "json";
		return url;
	}

	/**
	 * clientVersion is set only by reset, so reset must run before this. With a null
	 * clientVersion, concat throws NullPointerException.
	 */
	public static String getUserAuthUrl(String appkey) {
		String url = apiUrl;
		url += "?action=" + "appuserauth";
		url += "&clientid=" + "YOUR_CLIENT_ID";
		url += "&version=".concat(clientVersion);
		url += "&appkey=" + appkey;
		url += "&session_last=" + Long.toString(sessionLast);
		return url;
	}
	public static String getDefaultUpdateUrl() {
		return getUpdateUrl(false);
	}


	public static String getUpdateUrl(boolean autoUpdate) {
		String url = apiUrl;
		url += "?action=" + "update";
		url += "&clientid=" + "YOUR_CLIENT_ID";
		url += "&version=" + clientVersion;
		url += "&appkey=";
		url += "&session_last=" + sessionLast;
		// autoUpdate=true sends auto=-1 and false sends auto=1, and getDefaultUpdateUrl uses
		// false.
		url += "&auto=" + (autoUpdate ? "-1" : "1");
		return url;
	}


	public static final String getUpdateConfigUrl() {
		String url = apiUrl;
		url += "?action=" + "updateconfig";
		url += "&session_last=" + sessionLast;
		url += "&appkey=";
		url += "&clientid=" + "YOUR_CLIENT_ID";
		url += "&version=2.4.6";
		url += "&configver=" + configVersion;
		url += "&xmlver=1.0";
		return url;
	}
	public static String getAddPhoneInfoUrl() {
		String url = apiUrl;
		url += "?action=" + "addphoneinfo";
		url += "&session_last=" + sessionLast;
		return url;
	}
	public static String getCheckRegisterUrl() {
		String url = apiUrl;
		url += "?action=" + "checkregister";
		url += "&session_last=" + sessionLast;
		return url;
	}
	public static String getProfileUrl() {
		String url = apiUrl;
		url += "?action=" + "getprofile";
		url += "&session_last=" + Long.toString(sessionLast);
		return url;
	}
	public static String getSetProfileUrl() {
		String url = apiUrl;
		url += "?action=" + "setprofile";
		url += "&session_last=" + Long.toString(sessionLast);
		return url;
	}
	public static String getPostLogUrl() {
		String url = apiUrl;
		url += "?action=" + "postlog";
		url += "&appkey=";
		url += "&clientid=" + "YOUR_CLIENT_ID";
		url += "&version=2.4.6";
		return url;
	}
	public static String getBackupSmsUrl() {
		String url = apiUrl;
		url += "?action=" + "backupsms";
		url += "&session_last=" + sessionLast;
		return url;
	}
	public static String getPushMmsUrl(long mmsid, String address) {
		String url = apiUrl;
		url += "?action=" + "pushmms";
		url += "&session_last=" + Long.toString(sessionLast);
		url += "&mmsid=" + Long.toString(mmsid);
		url += "&to=".concat(address);
		url += "&appkey=";
		return url;
	}
	
	public static String getSetBindsUrl(String appkey) {
		String url = apiUrl;
		url += "?action=" + "appsetbinds";
		url += "&session_last=" + Long.toString(sessionLast);
		url += "&appkey=" + appkey;
		url += "&clientid=" + "YOUR_CLIENT_ID";
		url += "&version=" + clientVersion;
		return url;
	}
	public static String getBindsUrl(String appkey) {
		String url = apiUrl;
		url += "?action=" + "appgetbinds";
		url += "&session_last=" + Long.toString(sessionLast);
		url += "&appkey=" + appkey;
		url += "&clientid=" + "YOUR_CLIENT_ID";
		url += "&version=" + clientVersion;
		return url;
	}
	
	//判断新浪令牌是否过期 true:没有过期
	public static boolean sinaExpiresStatus = true;
	public static boolean inviteFlag = false;
	
	
	/**
	 * The task calls onOpen with its own db on the io thread, writing every config id in one pass.
	 */
	public void saveConfigAsync() {
		mainService.ioService.submit(new SaveConfigTask(this, mainService), false, true);
	}
	/**
	 * Saves only ids 34 and 35 in one batch. Rows are built with a null name, so their name column
	 * ends up NULL.
	 */
	public void saveSyncTimes(){
		ContentValues values[] = new ContentValues[2];
		values[0] = buildConfigValues(34, null, String.valueOf(groupSyncTime));
		values[1] = buildConfigValues(35, null, String.valueOf(profileSyncTime));
		insertValues(values);
	}
}
