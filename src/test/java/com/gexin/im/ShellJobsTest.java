package com.gexin.im;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gexin.im.ui.ApkDownloader;

import im.gexin.talk.contact2.BasicDataManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The shell from the program's start: the launcher activity with the service it
 * starts, paired with the messaging server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
	static final String FRIEND = "13900139000";

	Application app;
	GexinMainActivity activity;

	@Before
	public void setUp() throws Exception {
		app = app();
		server();
	}

	void uiMessage(int what) {
		Message msg = Message.obtain();
		msg.what = what;
		activity.uiHandler.sendMessage(msg);
		idle();
	}

	static View withText(View root, String text) {
		for (TextView view : all(root, TextView.class))
			if (text.equals(view.getText().toString()))
				return view;
		return null;
	}

	/** The content of the showing dialog that shows this text, or null. */
	static View dialogWith(String text) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && withText(d.getWindow().getDecorView(), text) != null)
				return d.getWindow().getDecorView();
		return null;
	}

	String string(int id) {
		return app.getString(id);
	}

	@Test
	public void theStartShowsTheChatsPageWithTheServiceRunningAndPaired() throws Exception {
		activity = launch();

		assertSame(activity.chatsPage, activity.getCurrentPage());
		assertSame(activity.chatsPage.getIndicatorView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertNotNull(GexinMainService.instance);
		assertTrue(BasicDataManager.isSynced);
		assertTrue(activity.ready);
		assertTrue(app.getDatabasePath("gxdb.db").exists());
	}

	@Test
	public void aNewVersionOpensTheBootGuideTheUpdateLogAndTheNameDialog() throws Exception {
		BasicDataManager.version = null; // a new process: no version stored yet
		activity = launch();

		Intent guide = shadowOf(app).getNextStartedActivity();
		assertEquals(FirstLoginActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("2.4.6", app.getSharedPreferences("locale.gexin.im", 0).getString("version", null));
		FirstLoginActivity guideActivity = Robolectric.buildActivity(FirstLoginActivity.class, guide).setup().get();
		assertEquals(5, guideActivity.viewFlow.getViewCount());
		assertTrue(guideActivity.viewFlow.getChildCount() > 0);

		// the service tells a version it has not stored yet (80)
		waitFor("the update log", () -> dialogWith(string(R.string.update_log)) != null);
		assertEquals("2.4.6", app.getSharedPreferences("locale.gexin.im", 0).getString("versionlog", null));

		uiMessage(76);
		assertTrue(activity.nameDialog.isShowing());
		activity.nameInput.setText("Tester");
		activity.nameOkButton.performClick();
		waitFor("cmd 35 sent", () -> !sent(35).isEmpty());
		assertEquals("Tester", sent(35).get(0).getString("geName"));
		waitFor("the name is taken", () -> !activity.nameDialog.isShowing());
		assertEquals("Tester", BasicDataManager.geName);
	}

	/** A new message (UI 12) for a chat the pages have not loaded, while a chat is open, keeps the chat page up. */
	@Test
	public void aNewMessageForAnUnloadedChatWhileAChatIsOpen() throws Exception {
		sms(FRIEND, 1, "hi", System.currentTimeMillis());
		activity = launch();
		waitFor("the chat loaded", () -> conversation(FRIEND) != null);
		activity.setConversation(conversation(FRIEND));
		activity.switchPage(2, 131);

		Message msg = Message.obtain();
		msg.what = 12;
		Bundle data = new Bundle();
		data.putInt("cID", 4242);
		msg.setData(data);
		activity.uiHandler.sendMessage(msg);
		idle();
		assertSame(activity.chatContentsPage, activity.getCurrentPage());
	}

	/** The service's group member suggestions (UI 84) reach the new message page. */
	@Test
	public void aRecipientsGroupMatesAreSuggested() throws Exception {
		activity = launch();
		im.gexin.talk.d.db.DatabaseHelper.getDatabase(app).execSQL(
				"insert into groupmember (cID, phone, name) values (5, ?, 'Ann'), (5, '13700137000', 'Bob')",
				new Object[] { FRIEND });
		activity.switchPage(2, 27);
		View page = activity.newMsgPage.getIndicatorView();
		activity.newMsgPage.contactNameEdit.setText(FRIEND);
		page.findViewById(R.id.confirm_text).performClick();

		waitFor("suggested", () -> page.findViewById(R.id.suggest_layout).getVisibility() == View.VISIBLE);
		assertNotNull(withText(page.findViewById(R.id.suggest_layout), "Bob"));
	}

	@Test
	public void menuChecksForUpdatesBackUnwindsAndDoubleBackLeaves() throws Exception {
		server.release.put("version", "2.4.6"); // the server has no newer version yet
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = launch();

		activity.onOptionsItemSelected(new RoboMenuItem(16));
		waitFor("cmd 25 sent", () -> !sent(25).isEmpty());
		assertTrue(activity.updateDialog.isShowing());
		waitFor("no newer version", () -> dialogWith(string(R.string.check_update_no_new_version)) != null);

		// a newer version: the update dialog's download button fetches its APK and offers to install it
		server.release.put("version", "2.4.7");
		activity.onOptionsItemSelected(new RoboMenuItem(16));
		waitFor("the update offered", () -> dialogWith(string(R.string.update_client)) != null);
		withText(dialogWith(string(R.string.update_client)), string(R.string.ok)).performClick();
		Bundle offer = ui(41).get(0);
		File external = new File(Environment.getExternalStorageDirectory(), "appupdate/appupdate.apk");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the APK downloaded", () -> shadowOf(nm).getNotification(1909121900) != null
				&& shadowOf(nm).getNotification(1909121900).defaults == Notification.DEFAULT_SOUND);
		// the SD card is in, yet the package lands in the app's own files dir, out of other apps' reach
		File apk = new File(app.getFilesDir(), "appupdate.apk");
		assertFalse("the package is on external storage", external.exists());
		assertArrayEquals(fetch(offer.getString("url")), java.nio.file.Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(shadowOf(nm).getNotification(1909121900).contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());

		activity.switchPage(2, 27);
		assertSame(activity.newMsgPage, activity.getCurrentPage());
		activity.onBackPressed();
		assertSame(activity.chatsPage, activity.getCurrentPage());

		shadowOf(app).clearNextStartedActivities();
		activity.onBackPressed();
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		activity.onBackPressed();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		activity.onOptionsItemSelected(new RoboMenuItem(7));
		withText(dialogWith(string(R.string.confirm_exit_gexin)), string(R.string.ok)).performClick();
		assertTrue(activity.isFinishing());
	}

	/** An update found by the automatic check at the start is offered once the pages are up (UI 40). */
	@Test
	public void anUpdateFoundAtTheStartIsOffered() throws Exception {
		activity = launch();

		waitFor("the update offered", () -> dialogWith(string(R.string.update_client)) != null);
		assertEquals(View.VISIBLE, activity.settingsPage.newVersionImage.getVisibility());
	}

	/** A failed update download is reported as failed, also when an earlier APK file is left. */
	@Test
	public void aFailedUpdateDownloadIsNotOfferedForInstall() throws Exception {
		activity = launch();
		for (File stale : new File[] { new File(Environment.getExternalStorageDirectory(), "appupdate/appupdate.apk"),
				new File(app.getFilesDir(), "appupdate.apk") }) {
			stale.getParentFile().mkdirs();
			java.nio.file.Files.write(stale.toPath(), new byte[] { 'P', 'K' });
		}
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();

		new ApkDownloader("http://127.0.0.1:" + closed.getLocalPort() + "/appupdate.apk", activity).run();
		idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getNotification(1909121900);
		assertEquals(string(R.string.download_error), String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	@Test
	public void sharedTextTelAndSmstoIntentsOpenTheirPages() throws Exception {
		activity = launch();

		activity.onNewIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this"));
		idle();
		assertSame(activity.newMsgPage, activity.getCurrentPage());
		assertNotNull(withText(activity.newMsgPage.getIndicatorView(), "look at this"));

		activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086123")));
		assertSame(activity.callPage, activity.getCurrentPage());
		assertEquals("10086123", activity.callPage.inputField.getText().toString());

		activity.onNewIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + FRIEND)));
		idle();
		assertSame(activity.newMsgPage, activity.getCurrentPage());
		assertEquals(1, activity.newMsgPage.getRecipientCount());
	}

	@Test
	public void thePopupShowsAnIncomingMessageAndReadMarksIt() throws Exception {
		Intent popup = new Intent(app, MrReceiveMsgDialogActivity.class).putExtra("cID", 7).putExtra("phone", FRIEND)
				.putExtra("name", "Ann").putExtra("message", "see you at five").putExtra("messageType", 1)
				.putExtra("newMsgCount", 1);
		MrReceiveMsgDialogActivity dialogActivity = Robolectric.buildActivity(MrReceiveMsgDialogActivity.class, popup)
				.setup().get();
		View shown = dialogActivity.dialog.getWindow().getDecorView();
		assertNotNull(withText(shown, "see you at five"));
		assertNotNull(withText(shown, "Ann"));
		assertEquals(1, shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());

		withText(shown, string(R.string.read)).performClick();
		Bundle read = sent(9).get(0);
		assertEquals(7, read.getInt("cID"));
		assertEquals(FRIEND, read.getString("phone"));
		assertTrue(dialogActivity.isFinishing());

		NewMsgActivity open = Robolectric.buildActivity(NewMsgActivity.class,
				new Intent(app, NewMsgActivity.class).putExtra("cID", 7)).create().get();
		assertEquals(7, GexinMainActivity.pendingChatId);
		assertEquals(GexinMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(open.isFinishing());
	}

	/** Opened by an intent without extras, the chat opener passes no chat (-1) and opens the app. */
	@Test
	public void theChatOpenerWithoutExtrasOpensTheApp() throws Exception {
		NewMsgActivity open = Robolectric.buildActivity(NewMsgActivity.class,
				new Intent(app, NewMsgActivity.class)).create().get();
		assertEquals(-1, GexinMainActivity.pendingChatId);
		assertEquals(GexinMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(open.isFinishing());
	}

	/** Offline, with "ask me" chosen, a text waits for the user's consent, then goes out as a device SMS. */
	@Test
	public void theSmsPermissionChoiceReachesTheSender() throws Exception {
		activity = launch();
		BasicDataManager.isSynced = false;
		BasicDataManager.alwaysAllowSendSms = false; // the user chose "ask me"
		shadowOf(app).clearNextStartedActivities();
		activity.sendBundleBroadcast(null);
		command(text(FRIEND, "by sms please"));
		Intent ask = started("asked", i -> true);
		assertEquals(SendSmsDialogActivity.class.getName(), ask.getComponent().getClassName());

		SendSmsDialogActivity dialogActivity = Robolectric.buildActivity(SendSmsDialogActivity.class, ask).setup().get();
		View shown = dialogActivity.dialog.getWindow().getDecorView();
		assertNotNull(withText(shown, string(R.string.send_sms_dialog_always_allow)));
		assertNotNull(withText(shown, string(R.string.send_sms_dialog_once_deny)));
		withText(shown, string(R.string.send_sms_dialog_once_allow)).performClick();

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitFor("sms sent", () -> sms.getLastSentTextMessageParams() != null);
		assertEquals(FRIEND, sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("by sms please", sms.getLastSentTextMessageParams().getText());
		assertTrue(server.published.isEmpty());
		assertTrue(dialogActivity.isFinishing());
		sms.clearLastSentTextMessageParams();
	}

	/** The register agreement asked for while a send dialog is up shows its own dialog. */
	@Test
	public void theRegisterAgreementAfterASendDialogShowsItsTexts() throws Exception {
		activity = launch();
		SendSmsDialogActivity dialogActivity = Robolectric.buildActivity(SendSmsDialogActivity.class,
				new Intent(app, SendSmsDialogActivity.class).putExtra("msgID", 5).putExtra("phone", FRIEND)).setup().get();
		assertNotNull(withText(dialogActivity.dialog.getWindow().getDecorView(), string(R.string.send_sms_dialog_once_allow)));

		dialogActivity.onNewIntent(new Intent(app, SendSmsDialogActivity.class).putExtra("msgID", -832213));
		View shown = dialogActivity.dialog.getWindow().getDecorView();
		assertTrue(dialogActivity.dialog.isShowing());
		assertNotNull(withText(shown, string(R.string.agrrement)));
		assertNotNull(withText(shown, string(R.string.agree)));
	}

	@Test
	public void theWebPageLoadsItsUrlAndExitSendsCmd34() throws Exception {
		im.gexin.talk.contact2.ResourceHolder.resources = app.getResources();
		String url = server().apiUrl() + "?action=bindTaobao";
		GexinWebViewActivity web = Robolectric.buildActivity(GexinWebViewActivity.class,
				new Intent(app, GexinWebViewActivity.class).putExtra("url", url)).setup().get();
		assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
		assertEquals(string(R.string.to_bind_taobao), web.titleView.getText().toString());

		web.findViewById(R.id.exit).performClick();
		assertEquals(1, sent(34).size());
		assertTrue(web.isFinishing());
	}

	@Test
	public void theAuthenticatorAndSyncAdapterAreBoundByTheirServices() throws Exception {
		Intent auth = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
		ResolveInfo authService = app.getPackageManager().resolveService(auth, 0);
		assertEquals(AccountAuthenticatorService.class.getName(), authService.serviceInfo.name);
		assertNotNull(Robolectric.buildService(AccountAuthenticatorService.class, auth).create().get().onBind(auth));
		Intent sync = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
		assertEquals(ContactSyncService.class.getName(), app.getPackageManager().resolveService(sync, 0).serviceInfo.name);
		assertNotNull(Robolectric.buildService(ContactSyncService.class, sync).create().get().onBind(sync));

		new AccountAuthenticator(app).addAccount(null, "any", null, null, null);
		Account[] accounts = AccountManager.get(app).getAccountsByType(string(R.string.account_type));
		assertEquals(1, accounts.length);
		assertEquals(string(R.string.account_name), accounts[0].name);
		assertFalse(android.content.ContentResolver.getSyncAutomatically(accounts[0], ContactsContract.AUTHORITY));
	}
}
