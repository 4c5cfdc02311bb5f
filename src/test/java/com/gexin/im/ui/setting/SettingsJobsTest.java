package com.gexin.im.ui.setting;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.MessagingServer;

/** The settings page (autostart), inviting by SMS, the contacts backup and the blacklist. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@Test
	public void settingsOpenAndTheAutostartToggleIsSaved() {
		GexinMainActivity activity = launch();
		activity.switchPage(2, 104);
		idle();
		assertSame(activity.settingsPage, activity.getCurrentPage());
		View page = activity.settingsPage.getIndicatorView();
		assertEquals("English", ((TextView) page.findViewById(R.id.cur_language)).getText().toString());

		boolean before = AppConfig.autostart;
		page.findViewById(R.id.autostart_layout).performClick();
		SharedPreferences prefs = activity.getSharedPreferences("locale.gexin.im", Context.MODE_MULTI_PROCESS);
		assertEquals(!before, prefs.getBoolean("autostart", before));
		assertEquals(!before, startedOnBoot());
		page.findViewById(R.id.autostart_layout).performClick();
		assertEquals(before, prefs.getBoolean("autostart", !before));
		assertEquals(before, startedOnBoot());
	}

	/**
	 * The language dialog confirmed on the language in use closes; after a language refresh the
	 * new-message notify dialog still offers its four choices.
	 */
	@Test
	public void theLanguageDialogClosesUnchangedAndTheNotifyChoicesStayAfterARefresh() {
		GexinMainActivity activity = launch();
		activity.switchPage(2, 104);
		idle();
		activity.settingsPage.getIndicatorView().findViewById(R.id.language_layout).performClick();
		Dialog language = confirm(LocaleSelectListener.class);
		assertFalse(language.isShowing());

		activity.switchPage(2, 159);
		idle();
		activity.reloadStrings();
		activity.smsSettingsPage.getIndicatorView().findViewById(R.id.sms_intercept_layout).performClick();
		ListView choices = all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
		assertEquals(4, choices.getCount());
	}

	/** Whether the phone's start (to the app's receivers) starts GexinMainService. */
	private static boolean startedOnBoot() {
		shadowOf(app()).clearStartedServices();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
		idle();
		Intent started = shadowOf(app()).getNextStartedService();
		return started != null && GexinMainService.class.getName().equals(started.getComponent().getClassName());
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
		MessagingServer server = server();
		long ann = contact("Ann", ANN);
		GexinMainActivity activity = launch();
		activity.switchPage(2, 104);
		activity.settingsPage.getIndicatorView().findViewById(R.id.invite_layout).performClick();
		idle();
		InvitePage invite = activity.invitePage;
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
		activity.contactsBackupPage.getIndicatorView().findViewById(R.id.upload_contacts_layout2).performClick();
		confirm(SendCmd4ClickListener.class);
		waitFor("the progress dialog", () -> progress() != null);
		waitFor("backed up", () -> server.backup(account).contains("BEGIN:VCARD")
				&& ContactSyncTask.getInstance(activity).isBackupFinished());
		progress().forceDismiss();
		ContactSyncTask.reset();
		phone().delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, ann), null, null);
		activity.contactsBackupPage.getIndicatorView().findViewById(R.id.download_contacts_layout2).performClick();
		confirm(SendCmd5ClickListener.class);
		waitFor("restored", () -> count(Phone.CONTENT_URI, Phone.NUMBER + "=?", ANN) == 1);
	}

	/**
	 * The statistics (168): the SMS counts (cmd 32, UI 70), each sent message once (2 SMS sent from
	 * the phone, 1 text through the server), then the traffic (cmd 43, UI 72).
	 */
	@Test
	public void statisticsShowTheMonthsSmsAndTraffic() throws Exception {
		server();
		sms(ANN, 2, "sent from the phone", System.currentTimeMillis());
		sms(ANN, 2, "sent from the phone again", System.currentTimeMillis());
		GexinMainActivity activity = launch();
		command(text(BOB, "through the server"));
		waitFor("sent", () -> !ui(8).isEmpty());
		activity.switchPage(2, 104);
		HttpTask.sentBytes = 5000;
		activity.settingsPage.getIndicatorView().findViewById(R.id.stat_sms_layout).performClick();
		waitFor("the statistics page", () -> activity.getCurrentPage() == activity.statisticsPage);
		View page = activity.statisticsPage.getIndicatorView();
		assertEquals("1", ((TextView) page.findViewById(R.id.stat_sms_free_size)).getText().toString());
		assertEquals("2", ((TextView) page.findViewById(R.id.stat_sms_unfree_size)).getText().toString());
		assertEquals("3", ((TextView) page.findViewById(R.id.stat_total_sms_size)).getText().toString());
		assertFalse("0".equals(((TextView) page.findViewById(R.id.wifi_total_flux_size)).getText().toString()));
	}

	@Test
	public void aNumberAddedToTheBlacklistShowsThereAndIsRemoved() {
		GexinMainActivity activity = launch();
		activity.switchPage(104, 165);
		idle();
		BlacklistPage page = activity.blacklistPage;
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
		GexinMainActivity activity = launch();
		GexinMainService service = GexinMainService.instance;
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
		activity.sendBundleBroadcast(cmd(99));
		waitFor("the reply queued", () -> replyQueued.getCount() == 0);
		activity.sendBundleBroadcast(cmd(98));
		// the reply's own update comes within the 200 ms spacing (no later update may carry it)
		long end = System.currentTimeMillis() + 2000L;
		while (sent(98).isEmpty() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20L);
		}
		assertEquals(1, sent(98).size());
	}
}
