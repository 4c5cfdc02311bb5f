package com.gexin.im.ui.setting.card;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.GexinMainService;
import com.gexin.im.R;
import com.gexin.im.ui.contacts.ContactsPage;

import im.gexin.talk.contact.VCard;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.UserProfileStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** My card (view, edit, save, send) and a friend's card (its online card, a new phone contact, delete). */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

	@Test
	public void myCardIsEditedSavedAndShown() {
		GexinMainActivity activity = launch();
		activity.switchPage(2, 104);
		activity.settingsPage.getIndicatorView().findViewById(R.id.mycard_layout).performClick();
		idle();
		assertSame(activity.myCardPage, activity.getCurrentPage());
		activity.myCardPage.getIndicatorView().findViewById(R.id.edit_button).performClick();
		idle();
		MyCardEditor editor = activity.myCardEditPage;
		assertSame(editor, activity.getCurrentPage());
		View form = editor.getIndicatorView();

		((EditText) form.findViewById(R.id.edit_name_view)).setText("Li Lei");
		editor.addPhoneRow();
		editor.addPhoneRow();
		List<EditText> phones = all(editor.phoneContainer, EditText.class);
		phones.get(phones.size() - 2).setText("13800000001");
		phones.get(phones.size() - 1).setText("01060000000");
		editor.addEmailRow();
		List<EditText> emails = all(editor.emailContainer, EditText.class);
		emails.get(emails.size() - 1).setText("lilei@example.com");
		editor.dateSetListener.onDateSet(null, 1991, 4, 9);
		form.findViewById(R.id.done).performClick();
		idle();

		assertSame(activity.myCardPage, activity.getCurrentPage());
		String shown = texts(activity.myCardPage.getIndicatorView());
		assertTrue(shown, shown.contains("13800000001|") && shown.contains("01060000000|"));
		assertTrue(shown, shown.contains("lilei@example.com|") && shown.contains("1991-05-09|"));
		VCard saved = new VCard();
		try {
			saved.parse(UserProfileStore.getInstance().serializeProfile());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		assertEquals("Li Lei", saved.fullName);
		assertEquals(2, saved.phones.length);

		// leaving the editor with a change asks first: undo keeps the saved card
		activity.myCardPage.getIndicatorView().findViewById(R.id.edit_button).performClick();
		((EditText) form.findViewById(R.id.edit_hometown_view)).setText("Beijing");
		form.findViewById(R.id.cancel).performClick();
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DismissDialogClickListener.class));
		assertSame(activity.myCardPage, activity.getCurrentPage());
		assertEquals("", UserProfileStore.getInstance().getProfile().hometown);
	}

	@Test
	public void aNewUsersCardIsSentWithItsGexinNameAndNumber() throws Exception {
		server();
		GexinMainActivity activity = launch();
		Bundle name = cmd(35);
		name.putString("geName", "Tester");
		command(name);
		settle();
		activity.switchPage(2, 104);
		activity.settingsPage.getIndicatorView().findViewById(R.id.mycard_layout).performClick();
		// the card the server keeps for the account (its name and number) comes in
		settle();
		activity.onOptionsItemSelected(new RoboMenuItem(24));
		idle();
		assertSame(activity.newMsgPage, activity.getCurrentPage());
		String card = activity.newMsgPage.messageEdit.getText().toString();
		assertTrue(card, card.contains(":Tester;") && card.endsWith(":" + MY_NUMBER));
	}

	/** A card uploaded with no GTalk or QQ (my own, as a friend's online card, page 155) shows no such line. */
	@Test
	public void anOnlineCardShowsNoLineForAnAccountNotGiven() throws Exception {
		server();
		GexinMainActivity activity = launch();
		UserProfileStore.getInstance().getProfile().fullName = "Han Meimei";
		assertTrue(UserProfileStore.getInstance().syncProfile(false));
		waitFor("the card up", () -> BasicDataManager.messageSyncTime > 0);
		if (activity.friendCardPage == null) {
			activity.friendCardPage = new ChatSettingPanel(activity);
			activity.friendCardPage.createView(activity);
		}
		activity.friendCardPage.setFriendId(MY_NUMBER);
		activity.switchPage(2, 153);
		idle();
		activity.phoneCardPage.getIndicatorView().findViewById(R.id.arrow_view).performClick();
		waitFor("the online card", () -> activity.getCurrentPage() == activity.onlineCardPage);
		String shown = texts(activity.onlineCardPage.getIndicatorView());
		assertTrue(shown, shown.contains("Han Meimei") && !shown.contains("GTalk") && !shown.contains("null"));
	}

	@Test
	public void aNewPhoneContactIsSavedShownOnItsCardJoinsAGroupAndIsDeleted() {
		// the provider's first group is the system group of all contacts (GexinStart.contactsPhone)
		group("My Contacts");
		GexinMainActivity activity = launch();
		String number = "13700000003";
		// the card of a number that no phone contact has opens the unknown-number page
		if (activity.friendCardPage == null) {
			activity.friendCardPage = new ChatSettingPanel(activity);
			activity.friendCardPage.createView(activity);
		}
		activity.friendCardPage.setFriendId(number);
		activity.switchPage(2, 153);
		idle();
		assertSame(activity.phoneCardPage, activity.getCurrentPage());
		View unknown = activity.phoneCardPage.getIndicatorView();
		assertEquals(number, ((TextView) unknown.findViewById(R.id.phone_text)).getText().toString());

		unknown.findViewById(R.id.add_contact_button).performClick();
		idle();
		assertSame(activity.contactEditPage, activity.getCurrentPage());
		View form = activity.contactEditPage.getIndicatorView();
		((EditText) form.findViewById(R.id.name_edittext)).setText("Han Meimei");
		form.findViewById(R.id.done).performClick();
		idle();
		waitFor("the contact saved", () -> UserProfileStore.getInstance().loadRecord(number) != null);
		assertEquals("Han Meimei", UserProfileStore.getInstance().loadRecord(number).fullName);

		activity.friendCardPage.setFriendId(number);
		activity.switchPage(2, 153);
		idle();
		assertSame(activity.friendCardPage, activity.getCurrentPage());
		View card = activity.friendCardPage.getIndicatorView();
		assertEquals("Han Meimei", ((TextView) card.findViewById(R.id.friend_name_view)).getText().toString());

		// a group made from the contact's editor (page 154) joins its groups once the contacts are
		// reloaded (UI 37)
		activity.friendCardPage.openEditor();
		idle();
		assertSame(activity.friendCardEditPage, activity.getCurrentPage());
		ContactsPage.showGroupNameDialog(activity, false, null);
		ContactsPage.groupNameInput.setText("Climbing");
		// the dialog's first button is its OK
		all(ContactsPage.groupNameInput.getRootView(), Button.class).get(0).performClick();
		waitFor("the group loaded", () -> loadedGroup("Climbing") != null);
		settle();
		idle();
		GexinMainService.instance.sendUiUpdate(37, null);
		settle();
		idle();
		assertEquals("Climbing", activity.friendCardEditPage.groupText.getText().toString());
		assertEquals(loadedGroup("Climbing").groupId,
				activity.friendCardEditPage.contact.groupIds[activity.friendCardEditPage.contact.groupIds.length - 1]);
		activity.switchPage(154, 153);
		idle();

		activity.friendCardPage.showDeleteConfirm();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(click(confirm.getWindow().getDecorView(), ClearHistoryClickListener.class));
		waitFor("the contact deleted", () -> UserProfileStore.getInstance().loadRecord(number) == null);
	}

	/** A phone contact opened unedited on its edit page (157) leaves without asking; an edited email keeps its type. */
	@Test
	public void anUneditedPhoneContactLeavesAtOnceAndAnEditedEmailIsSavedInPlace() {
		String number = "13700000003";
		long raw = contact("Han Meimei", number);
		String[][] rows = { { Phone.CONTENT_ITEM_TYPE, "01060000000" }, { Phone.CONTENT_ITEM_TYPE, "01080000000" },
				{ Email.CONTENT_ITEM_TYPE, "han@example.com" } };
		for (String[] row : rows) {
			ContentValues v = new ContentValues();
			v.put(Data.RAW_CONTACT_ID, raw);
			v.put(Data.MIMETYPE, row[0]);
			v.put(Data.DATA1, row[1]);
			v.put(Data.DATA2, 1);
			phone().insert(Data.CONTENT_URI, v);
		}
		GexinMainActivity activity = launch();
		activity.contactEditPage = new NativeCardPage(activity);
		activity.contactEditPage.createView(activity);
		activity.contactEditPage.setPhone(number);
		activity.switchPage(1, 157);
		idle();
		View form = activity.contactEditPage.getIndicatorView();
		form.findViewById(R.id.cancel).performClick();
		idle();
		assertNotSame(activity.contactEditPage, activity.getCurrentPage());

		activity.switchPage(1, 157);
		idle();
		List<EditText> fields = all(activity.contactEditPage.emailContainer, EditText.class);
		fields.get(0).setText("han.m@example.com");
		form.findViewById(R.id.done).performClick();
		idle();
		assertEquals(Arrays.asList("han.m@example.com", "1"),
				Arrays.asList(UserProfileStore.getInstance().loadRecord(number).emails[0]));
	}
}
