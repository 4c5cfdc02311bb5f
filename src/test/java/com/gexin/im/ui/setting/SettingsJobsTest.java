package com.gexin.im.ui.setting;

import static com.gexin.im.ui.setting.SettingsStart.click;
import static com.gexin.im.ui.setting.SettingsStart.idle;
import static com.gexin.im.ui.setting.SettingsStart.sent;
import static com.gexin.im.ui.setting.SettingsStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.GexinMainService;
import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.progress.ImProgressDialog;
import com.gexin.protocol.BasicMessage;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.BlacklistManager;
import im.gexin.talk.contacts.ContactSyncTask;
import im.gexin.talk.d.net.HttpTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.MessagingServer;
import standin.SmsProvider;

/** Jobs E1 (the settings page), E4 (invite by SMS, contacts backup) and E5 (the blacklist). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	static final String ANN = "13800000001";


	@Test
	public void settingsOpenAndTheAutostartToggleIsSaved() {
		GexinMainActivity activity = SettingsStart.start();
		activity.switchPage(2, 104);
		idle();
		assertSame(activity.settingsPage, activity.getCurrentPage());
		View page = activity.settingsPage.getIndicatorView();
		assertEquals("English", ((TextView) page.findViewById(R.id.cur_language)).getText().toString());

		boolean before = AppConfig.sharedFlagV;
		page.findViewById(R.id.autostart_layout).performClick();
		SharedPreferences prefs = activity.getSharedPreferences("locale.gexin.im", Context.MODE_MULTI_PROCESS);
		assertEquals(!before, prefs.getBoolean("autostart", before));
		page.findViewById(R.id.autostart_layout).performClick();
		assertEquals(before, prefs.getBoolean("autostart", !before));
	}

	private static long contact(ContentResolver resolver, String name, String number) {
		long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, raw);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, values);
		values.clear();
		values.put(Data.RAW_CONTACT_ID, raw);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		resolver.insert(Data.CONTENT_URI, values);
		return raw;
	}

	/** The contacts sync's progress dialog, once shown (another dialog may have come after it). */
	private static ImProgressDialog progress() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ImProgressDialog) {
				return (ImProgressDialog) dialog;
			}
		}
		return null;
	}

	private static Dialog confirm(Class<?> listener) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(click(dialog.getWindow().getDecorView(), listener));
		return dialog;
	}

	@Test
	public void inviteTextsTheChosenContactAndContactsGoUpAndComeBack() throws Exception {
		MessagingServer server = MessagingServer.start(0, 0);
		try {
			ContentResolver resolver = SettingsStart.phone();
			long ann = contact(resolver, "Ann", ANN);
			GexinMainActivity activity = SettingsStart.start(server);
			activity.switchPage(2, 104);
			activity.settingsPage.getIndicatorView().findViewById(R.id.invite_layout).performClick();
			idle();
			InvitePage invite = activity.alertSettingsPage;
			assertSame(invite, activity.getCurrentPage());
			waitFor("Ann listed", () -> {
				invite.setCurrentPage(0);
				return invite.adapter.getCount() > 0;
			});
			View row = invite.adapter.getView(0, null, invite.inviteList);
			assertEquals("Ann", ((TextView) row.findViewById(R.id.name)).getText().toString());
			row.findViewById(R.id.invite_button).performClick();
			row.findViewById(R.id.invite_button).performClick();
			waitFor("the invite sent", () -> {
				for (Object o : server.published) {
					if (o instanceof BasicMessage && ((BasicMessage) o).topic.endsWith(ANN)) {
						return true;
					}
				}
				return false;
			});
			assertEquals(1, sent(3).size());

			// backup, then restore after the contact is gone from the phone
			String account = Long.toString(BasicDataManager.sessionLast);
			activity.switchPage(158, 163);
			activity.blacklistPage.getIndicatorView().findViewById(R.id.upload_contacts_layout2).performClick();
			confirm(SendCmd4ClickListener.class);
			waitFor("the progress dialog", () -> progress() != null);
			waitFor("backed up", () -> server.backup(account).contains("BEGIN:VCARD")
					&& ContactSyncTask.getInstance(activity).isBackupFinished());
			progress().forceDismiss();
			ContactSyncTask.reset();
			resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, ann), null, null);
			activity.blacklistPage.getIndicatorView().findViewById(R.id.download_contacts_layout2).performClick();
			confirm(SendCmd5ClickListener.class);
			waitFor("restored", () -> {
				Cursor c = resolver.query(Phone.CONTENT_URI, null, Phone.NUMBER + "=?", new String[] { ANN }, null);
				boolean back = c.getCount() == 1;
				c.close();
				return back;
			});
		} finally {
			server.stop();
		}
	}

	/** The statistics (168): the SMS counts (cmd 32, UI 70), then the traffic (cmd 43, UI 72). */
	@Test
	public void statisticsShowTheMonthsSmsAndTraffic() {
		ContentValues sms = new ContentValues();
		sms.put("address", ANN);
		sms.put("type", 2);
		sms.put("body", "sent from the phone");
		sms.put("date", System.currentTimeMillis());
		SettingsStart.phone().insert(SmsProvider.CONTENT_URI, sms);
		GexinMainActivity activity = SettingsStart.start();
		activity.switchPage(2, 104);
		HttpTask.sentBytes = 5000;
		activity.settingsPage.getIndicatorView().findViewById(R.id.stat_sms_layout).performClick();
		waitFor("the statistics page", () -> activity.getCurrentPage() == activity.emptyPage);
		View page = activity.emptyPage.getIndicatorView();
		assertEquals("1", ((TextView) page.findViewById(R.id.stat_sms_unfree_size)).getText().toString());
		assertFalse("0".equals(((TextView) page.findViewById(R.id.wifi_total_flux_size)).getText().toString()));
	}

	@Test
	public void aNumberAddedToTheBlacklistShowsThereAndIsRemoved() {
		GexinMainActivity activity = SettingsStart.start();
		activity.switchPage(104, 165);
		idle();
		BlacklistPage page = activity.callSettingsPage;
		page.getIndicatorView().findViewById(R.id.add).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(102)).setText("13911112222");
		confirm(ConfirmAddListener.class);
		assertTrue(Arrays.asList(BlacklistManager.getInstance().getPhones()).contains("13911112222"));
		assertEquals(1, page.adapter.getCount());
		View row = page.adapter.getView(0, null, page.listView);
		assertEquals("13911112222", ((TextView) row.findViewById(R.id.phone)).getText().toString());

		row.findViewById(R.id.cancel_button).performClick();
		idle();
		assertFalse(Arrays.asList(BlacklistManager.getInstance().getPhones()).contains("13911112222"));
		assertEquals(0, page.adapter.getCount());
	}

	/**
	 * The pages send their next batch only after the service's -1 reply: a reply queued while the
	 * service is sending an earlier update must still go out in an update of its own.
	 */
	@Test
	public void aReplyQueuedWhileAnUpdateGoesOutIsStillSent() throws Exception {
		GexinMainActivity activity = SettingsStart.start();
		GexinMainService service = GexinMainService.instance;
		long quiet = System.currentTimeMillis() + 3000L;
		waitFor("the start-up updates out", () -> System.currentTimeMillis() > quiet);
		CountDownLatch copied = new CountDownLatch(1);
		CountDownLatch replyQueued = new CountDownLatch(1);
		service.pendingBundles = new ConcurrentLinkedQueue(service.pendingBundles) {
			@Override
			public boolean add(Object bundle) {
				boolean added = super.add(bundle);
				if (((Bundle) bundle).getInt("cmd") == -1) {
					replyQueued.countDown();
				}
				return added;
			}

			@Override
			public Object[] toArray() {
				Object[] copy = super.toArray();
				if (copied.getCount() > 0) {
					// the update on its way holds here, its bundles copied, until the reply is
					// queued (the service's wake-ups interrupt this thread: kept for after)
					copied.countDown();
					boolean woken = false;
					long end = System.currentTimeMillis() + 5000L;
					while (replyQueued.getCount() > 0 && System.currentTimeMillis() < end) {
						try {
							replyQueued.await(50, TimeUnit.MILLISECONDS);
						} catch (InterruptedException e) {
							woken = true;
						}
					}
					if (woken) {
						Thread.currentThread().interrupt();
					}
				}
				return copy;
			}
		};
		service.sendUiUpdate(50, null);
		assertTrue(copied.await(5, TimeUnit.SECONDS));
		Bundle first = new Bundle();
		first.putInt("cmd", 99);
		activity.sendBundleBroadcast(first);
		waitFor("the reply queued", () -> replyQueued.getCount() == 0);
		Bundle next = new Bundle();
		next.putInt("cmd", 98);
		activity.sendBundleBroadcast(next);
		// the reply's own update comes within the 200 ms spacing (no later update may carry it)
		long end = System.currentTimeMillis() + 2000L;
		while (sent(98).isEmpty() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20L);
		}
		assertEquals(1, sent(98).size());
	}
}
