package com.gexin.im;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.gexin.protocol.PairMessage;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.Request;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.BlacklistManager;
import im.gexin.talk.contact2.ContactManager;
import im.gexin.talk.contact2.ContactRegistry;
import im.gexin.talk.contact2.ContactSearch;
import im.gexin.talk.contact2.ContactSearcher;
import im.gexin.talk.contact2.ContactDirectory;
import im.gexin.talk.contact2.FriendManager;
import im.gexin.talk.contact2.GroupMemberTable;
import im.gexin.talk.contact2.ImageStorage;
import im.gexin.talk.contact2.MmsManager;
import im.gexin.talk.contact2.ServerConfig;
import im.gexin.talk.contact2.SmsMessageStore;
import im.gexin.talk.contact2.UserProfileStore;
import tina.core.contact.CallLogSyncTask;
import tina.core.contact.ContactGroupLoadTask;
import tina.core.contact.ContactNotifyTask;
import tina.core.contact.GroupSyncTask;
import tina.core.contact.RegisterObserversTask;
import im.gexin.talk.d.db.CommandTask;
import im.gexin.talk.d.db.DatabaseBatchTask;
import im.gexin.talk.d.db.DatabaseTask;
import im.gexin.talk.d.name.ContactNameResolver;
import im.gexin.talk.d.name.MessageCache;
import im.gexin.talk.d.net.HttpTask;
import im.gexin.talk.protocol.stream.StreamRequest;
import im.gexin.talk.queue.QueuedSend;
import im.gexin.talk.queue.SendQueue;
import im.gexin.talk.service.ActionReceiver;
import im.gexin.talk.service.SmsObserver;
import im.gexin.talk.sms.SmsPermissionManager;
import im.gexin.talk.task.BaseTaskHandler;
import im.gexin.talk.task.MessageTaskHandler;
import im.gexin.talk.task.SyncSettingAction;
import im.gexin.talk.task2.MmsTextCodec;
import im.gexin.talk.task2.StatusTask;
import im.gexin.talk.task3.HeartbeatTask;

import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import tina.core.contact.ContactLoader;
import tina.core.io.IoService;
import tina.core.message.SendMessageTask;
import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;
import tina.core.task.schedule.TaskValidator;

/**
 * The app's background service: it owns the stores and the task service, loads the database,
 * keeps the connection to the messaging server, runs the pages' commands (ActionReceiver) and
 * answers the pages on "im.gexin.action.updateui".
 * <p>
 * Posted sessions and failed tasks reach the running command handlers (handlers) in the order
 * they were started, until one of them takes it (returns false).
 */
public class GexinMainService extends Service implements TaskValidator {

	public static GexinMainService instance;

	/** Gives the server's messages to the message handler; set in onCreate. */
	private static MessageTaskHandler ioHandler;

	public IoService ioService;

	/** Receives the results of device SMS sends (SendMessageTask). */
	public Handler handler;

	/** The running commands (BaseTaskHandler), oldest first. */
	public Queue handlers = new ConcurrentLinkedQueue();

	/** UI updates waiting for the next UiRefreshTask. */
	public Collection pendingBundles = new ConcurrentLinkedQueue();
	public volatile boolean uiUpdatePending;
	public volatile long lastUiUpdate;

	/** Failed connection attempts in a row. */
	public int retryCount;
	/** Set by logout (cmd 13): no reconnect until login (cmd 14). */
	public volatile boolean waitingForNetwork;
	public volatile boolean retryPending;
	public volatile boolean loginBlocked;
	public volatile boolean noSessionRetry;
	/** Set once the database is loaded; cmd 1 then answers 25 (ready). */
	public volatile boolean pendingFlush;
	public volatile boolean contactsReady;
	public volatile boolean started;
	public boolean autoReconnect;
	public boolean syncOnStart;
	public boolean permissionsGranted;

	public ContactManager conversationStore;
	public ContactManager contactSync;
	public SmsMessageStore messageManager;
	public MmsManager mmsManager;
	public BasicDataManager dataStore;
	public BlacklistManager blacklist;
	public GroupMemberTable groupManager;
	public MessageCache messageCache;
	public ContactSearcher contactList;
	public SmsObserver mmsObserver;

	ActionReceiver actionReceiver;
	SmsImportObserver smsObserver;
	HeartbeatTask heartbeat;
	private volatile long suspendUntil;

	public static TaskValidator getIoHandler() {
		return ioHandler;
	}

	/** A single text goes out as an SMS only to a one-number conversation, not to a group. */
	public static boolean isAllowed(Conversation conversation) {
		return conversation != null && !conversation.isBlocked();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new SendResultHandler(this);
		ioService = IoService.init(this);
		ioService.addValidator(this);
		ioHandler = new MessageTaskHandler(this);
		ioService.addValidator(ioHandler);
		ioService.addValidator(SmsPermissionManager.getInstance());

		// defaults and device ids first (a first start has no config rows); the config load overrides
		BasicDataManager.reset(this);
		dataStore = BasicDataManager.getInstance(this);
		blacklist = BlacklistManager.init(this);
		conversationStore = ContactDirectory.getMainManager(this);
		contactSync = conversationStore;
		messageManager = ContactSearch.getFactory(this);
		mmsManager = MmsManager.init(this);
		groupManager = GroupMemberTable.getInstance(this);
		messageCache = MessageCache.getInstance();
		contactList = ContactSearcher.createInstance(this);
		FriendManager.init(this);
		ContactRegistry.init(this);
		UserProfileStore.init(this);
		ImageStorage.init(this);
		SendQueue.init(this);
		ContactNameResolver.getOrCreate(this);

		// The config is loaded first (ids and dispatchEnabled decide what the others do), the
		// blacklist before the messages are imported, the conversations before their messages.
		DatabaseBatchTask batch = new DatabaseBatchTask(this);
		batch.addItem(dataStore);
		batch.addItem(blacklist);
		batch.addItem(FriendManager.getInstance());
		batch.addItem(conversationStore);
		batch.addItem(groupManager);
		batch.addItem(messageManager);
		batch.setReplaceMode(false);
		ioService.submit(batch, false, true);

		actionReceiver = new ActionReceiver(this);
		IntentFilter filter = new IntentFilter("im.gexin.action");
		filter.addAction("DialogOnPause");
		registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

		mmsObserver = new SmsObserver(this);
		getContentResolver().registerContentObserver(MmsManager.mmsUri, true, mmsObserver);

		heartbeat = new HeartbeatTask(this);
		ioService.submit(heartbeat, false, true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The page answers 0 with cmd 1, and cmd 1 answers 25 once the database is loaded.
		sendUiUpdate(0, null);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(actionReceiver);
		getContentResolver().unregisterContentObserver(mmsObserver);
		if (smsObserver != null)
			getContentResolver().unregisterContentObserver(smsObserver);
		ioService.remove(this);
		ioService.remove(ioHandler);
		ioService.remove(heartbeat);
		// The stores write back what changed, after a last import (lastBindTime then covers the
		// rows the app wrote itself).
		if (!BasicDataManager.dispatchEnabled)
			ioService.submit(new SmsImportTask(this), false, true);
		DatabaseBatchTask batch = new DatabaseBatchTask(this);
		batch.addItem(dataStore);
		batch.addItem(conversationStore);
		batch.addItem(FriendManager.getInstance());
		batch.addItem(messageManager);
		batch.setReplaceMode(true);
		ioService.submit(batch, false, true);
		instance = null;
		super.onDestroy();
	}

	/**
	 * After the database batch: connect, load the phone's contacts, check for a new version and
	 * start the timers.
	 */
	void onDatabaseLoaded() {
		pendingFlush = true;
		sendUiUpdate(0, null);
		ioService.submit(new PhoneInfoTask(this, 0), false, true);
		ioService.submit(new ContactGroupLoadTask(this), false, true);
		ioService.submit(new ContactLoader(this), false, true);
		ioService.submit(new CallLogSyncTask(this), false, true);
		ioService.submit(new RegisterObserversTask(this), false, true);
		smsObserver = new SmsImportObserver(this);
		getContentResolver().registerContentObserver(SmsMessageStore.CONTENT_URI, true, smsObserver);
		ioService.submit(new ConnectTask(this, 60 * 1000L), false, true);
		SyncSettingAction update = new SyncSettingAction(this, false);
		handlers.offer(update);
		update.execute();
		scheduleMorningCheck();
	}

	// ---- TaskValidator: the commands' part of the posted sessions and failed tasks

	@Override
	public boolean isRunnable() {
		return true;
	}

	@Override
	public boolean checkSession(TaskSession session, TaskService service) {
		if (session instanceof CommandTask && ((CommandTask) session).type == -980948) {
			onDatabaseLoaded();
			return false;
		}
		if (session instanceof ContactNotifyTask) {
			// the groups are loaded again: the contacts page shows them (UI 95, result 1)
			sendUiUpdate(95, groupResult(1));
			return false;
		}
		if (session instanceof QueuedSend) {
			// an avatar is in: the next one of the queue goes
			SendQueue.getInstance().onSendComplete((QueuedSend) session);
			return false;
		}
		for (Iterator i = handlers.iterator(); i.hasNext();) {
			if (!((BaseTaskHandler) i.next()).onEvent(session, service)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean checkTask(Task task, TaskService service) {
		if (task instanceof GroupSyncTask) {
			// a group change refused (a group of that name exists): UI 95, result 0
			sendUiUpdate(95, groupResult(0));
			return false;
		}
		for (Iterator i = handlers.iterator(); i.hasNext();) {
			if (!((BaseTaskHandler) i.next()).onTaskFailed(task, service)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public long getPriority() {
		return 0;
	}

	private static Bundle groupResult(int result) {
		Bundle b = new Bundle();
		b.putInt("result", result);
		return b;
	}

	// ---- UI updates

	/**
	 * Queues {cmd, ...extras} for the pages. One UiRefreshTask sends all queued bundles together,
	 * at most one broadcast per 200 ms and not before a suspension ends.
	 */
	public void sendUiUpdate(int cmd, Bundle extras) {
		Bundle bundle = extras == null ? new Bundle() : extras;
		bundle.putInt("cmd", cmd);
		pendingBundles.add(bundle);
		if (!uiUpdatePending) {
			uiUpdatePending = true;
			long now = System.currentTimeMillis();
			long at = Math.max(lastUiUpdate + 200, suspendUntil);
			ioService.submit(new UiRefreshTask(this, Math.max(at - now, 0)), false, true);
		}
	}

	public void postEvent(int cmd, Bundle extras) {
		sendUiUpdate(cmd, extras);
	}

	/** UI updates wait until this time (a group send of many messages). */
	public void setSuspendUntil(long time) {
		suspendUntil = time;
	}

	public boolean isAppForeground() {
		GexinMainActivity activity = GexinMainActivity.getInstance();
		return activity != null && !activity.isInBackground();
	}

	/**
	 * A new message for the pages (11 from the server, 12 an SMS, 13 an MMS); in the background
	 * also a notification and, unless the system shows it (intercept, "interceptSMS" 2), the popup.
	 */
	public void showMessageNotification(Contact message, int newMessageCount, boolean intercept) {
		Bundle bundle = messageExtras(message);
		bundle.putBoolean("noWarning", BasicDataManager.multiMsgNoWarning && newMessageCount > 1);
		sendUiUpdate(message.getKind() == 0 ? 11 : message.getKind() == 2 ? 13 : 12, bundle);
		if (isAppForeground()) {
			return;
		}
		Conversation conversation = conversationStore.getContactById(message.getSource());
		String name = conversation != null ? conversation.getDisplayName() : message.getAddress();
		String text = message.getKind() == 2 ? message.getPreview() : message.getUuid();
		Intent open = new Intent(this, NewMsgActivity.class);
		open.setAction("gxaction" + message.getSource());
		open.putExtra("cID", message.getSource());
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(this, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
				new NotificationChannel("gxmsg", getString(R.string.new_msg_notify), NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(this, "gxmsg")
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(name)
				.setContentText(text)
				.setNumber(newMessageCount)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.notify("gxmsg" + message.getSource(), 79, notification);
		if (!intercept) {
			Intent popup = new Intent(this, MrReceiveMsgDialogActivity.class);
			popup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			popup.putExtra("cID", message.getSource());
			popup.putExtra("newMsgCount", newMessageCount);
			popup.putExtra("phone", message.getAddress());
			popup.putExtra("name", name);
			popup.putExtra("message", text);
			popup.putExtra("messageType", (int) message.getKind());
			startActivity(popup);
		}
	}

	// ---- connection

	/**
	 * Pairs with the messaging server: 1 when the pair message is on its way, 0 when there is no
	 * network (the caller queues a retry), -1 while logged out.
	 */
	public int connectNow() {
		if (waitingForNetwork) {
			return -1;
		}
		NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return 0;
		}
		ioService.submit(ServerConfig.serverUrl, 3, getIoHandler(),
				new PairMessage(BasicDataManager.deviceId, BasicDataManager.subscriberId), true, 30,
				new StatusTask(this));
		ioHandler.watchPair();
		return 1;
	}

	/** Counts a heartbeat (a 4-byte frame each way) on the current network's counters. */
	public void recordTraffic() {
		NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		HttpTask.mobileNetwork = network != null && network.getType() == ConnectivityManager.TYPE_MOBILE;
		if (HttpTask.mobileNetwork) {
			HttpTask.sentBytesMobile += 4;
			HttpTask.receivedBytesMobile += 4;
		} else {
			HttpTask.sentBytes += 4;
			HttpTask.receivedBytes += 4;
		}
	}

	/**
	 * Sends an MMS message again: its files go up to the server once more. False when not synced
	 * or its files are gone.
	 */
	public boolean dispatchMessage(Contact message, boolean notify) {
		if (!BasicDataManager.isSynced) {
			return false;
		}
		Request plan = mmsManager.getOrLoad(message);
		if (plan == null) {
			return false;
		}
		message.setErrorCode((byte) 12);
		message.setType(4);
		ioService.submit(new HttpTask(new StreamRequest(
				BasicDataManager.getPushMmsUrl(plan.serial, message.getAddress()), plan, message)), false, true);
		if (notify) {
			sendUiUpdate(7, messageExtras(message));
		}
		return true;
	}

	/** An MMS sent again (cmd 15, 26): when it cannot go (dispatchMessage) it stays failed (UI 10). */
	public void resendMms(Contact message) {
		if (!dispatchMessage(message, true)) {
			message.setType(7);
			sendUiUpdate(10, messageExtras(message));
		}
		messageManager.notifyMessage(message);
	}

	/** The extras that name a message to the pages: its id ("msgID") and its chat's ("cID"). */
	public static Bundle messageExtras(Contact message) {
		Bundle b = new Bundle();
		b.putInt("msgID", message.getSubType());
		b.putInt("cID", message.getSource());
		return b;
	}

	/** The chat with this id, else the one of this number; null when there is none. */
	public Conversation findConversation(int conversationId, String phone) {
		Conversation conversation = conversationStore.getContactById(conversationId);
		if (conversation == null && phone != null)
			conversation = conversationStore.getContactByPhone(MmsTextCodec.normalize(phone));
		return conversation;
	}

	/** A new chat with this number, held in memory (flag 7 when the number is blacklisted). */
	public Conversation newConversation(String phone) {
		Conversation conversation = new Conversation(BasicDataManager.nextContactId(), phone);
		if (blacklist.contains(phone))
			conversation.addFlag(7);
		conversation.setSortOrder(0);
		conversationStore.addContact(conversation);
		return conversation;
	}

	public void submitTask(Task task) {
		ioService.submit(task, false, true);
	}

	// ---- timers

	/** The older SMS history is imported again (ConnectTask) in a day. */
	public void scheduleDailyRefresh() {
		ioService.submit(new ConnectTask(this, 24 * 60 * 60 * 1000L), false, true);
	}

	/** The contact index (dates shown in it) is rebuilt at six the next morning (ShutdownTask). */
	public void scheduleMorningCheck() {
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_MONTH, 1);
		next.set(Calendar.HOUR_OF_DAY, 6);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		ioService.submit(new ShutdownTask(this, next.getTimeInMillis() - System.currentTimeMillis()),
				false, true);
	}

	/** The outgoing message with this id, from the store or the conversations. */
	Contact findOutgoing(int messageId) {
		Contact message = messageManager.getMessage(messageId);
		for (Iterator i = conversationStore.getContacts().iterator(); message == null && i.hasNext();) {
			message = ((Conversation) i.next()).findOutgoingByType(messageId);
		}
		return message;
	}

	/**
	 * An SMS that lands in the phone's provider: the store's incremental import (rows after
	 * lastBindTime, up to the first one it holds already) takes it in, and a received one is
	 * announced as a new message.
	 */
	static final class SmsImportObserver extends ContentObserver {
		final GexinMainService service;

		/**
		 * Changes come on the main thread, after the page command that wrote a row: the row has its
		 * id in the store then, and so counts as held.
		 */
		SmsImportObserver(GexinMainService service) {
			super(new Handler(Looper.getMainLooper()));
			this.service = service;
		}

		@Override
		public void onChange(boolean selfChange) {
			if (!BasicDataManager.dispatchEnabled)
				service.ioService.submit(new SmsImportTask(service), false, true);
		}
	}

	static final class SmsImportTask extends DatabaseTask {
		final GexinMainService service;

		SmsImportTask(GexinMainService service) {
			super(service);
			this.service = service;
		}

		@Override
		public void execute() {
			// the imported messages take the ids between these two
			int first = BasicDataManager.nextMessageId();
			service.messageManager.onRowsLoaded(db, cursor);
			int last = BasicDataManager.nextMessageId();
			for (int id = first + 1; id < last; id++) {
				Contact message = service.messageManager.findQueuedMessage(id);
				Conversation conversation = message == null ? null
						: service.conversationStore.getContactById(message.getSource());
				if (conversation == null || message.getRelation() != 3)
					continue;
				conversation.setSortOrder(conversation.getSortOrder() + 1);
				service.conversationStore.persistContact(conversation);
				if (!conversation.hasFlagBit(7))
					service.showMessageNotification(message, conversation.getSortOrder(),
							BasicDataManager.interceptSMS == 2);
			}
		}
	}

	/** Results of device SMS sends: the message becomes sent (UI 9) or failed (UI 10). */
	static final class SendResultHandler extends Handler {
		final GexinMainService service;

		SendResultHandler(GexinMainService service) {
			super(Looper.getMainLooper());
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			if (!(msg.obj instanceof SendMessageTask)) {
				return;
			}
			Contact message = service.findOutgoing(msg.arg1);
			if (message == null) {
				return;
			}
			boolean sent = msg.arg2 == Activity.RESULT_OK;
			message.setType(sent ? 2 : 7);
			service.messageManager.notifyMessage(message);
			service.sendUiUpdate(sent ? 9 : 10, messageExtras(message));
		}
	}
}
