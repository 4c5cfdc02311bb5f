package com.gexin.im.ui.contacts;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gexin.groupselect.MenuDialog;
import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;

import tina.core.contact.GroupInfo;
import tina.core.contact.GroupRepository;
import tokeep.jni.SearchInfo;

/** The contacts page and its search, a contact's menu and groups. */
@RunWith(RobolectricTestRunner.class)
public class ContactsPageTest {

	private static ContactsPage open() {
		contactsPhone();
		GexinMainActivity activity = launch();
		activity.switchPage(2, 48);
		idle();
		ContactsPage page = activity.contactsPage;
		assertSame(page, activity.getCurrentPage());
		// The page follows the search index, which the service may still be reloading.
		waitFor("the page lists both contacts", () -> names(page).contains(ZHANG_NAME) && names(page).contains(LI_NAME));
		return page;
	}

	private static List<String> names(ContactsPage page) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < page.contactsAdapter.getCount(); i++) {
			names.add(((SearchInfo) page.contactsAdapter.getItem(i)).name);
		}
		return names;
	}

	private static int position(ContactsPage page, String number) {
		for (int i = 0; i < page.contactsAdapter.getCount(); i++) {
			if (number.equals(((SearchInfo) page.contactsAdapter.getItem(i)).phoneNum)) {
				return i;
			}
		}
		throw new AssertionError(number + " is not listed");
	}

	/** Long-presses the contact's row and clicks the menu item at index. */
	private static void menuItem(ContactsPage page, String number, int index) {
		int pos = position(page, number);
		View row = page.contactsAdapter.getView(pos, null, page.contactsList);
		page.contactsList.getOnItemLongClickListener().onItemLongClick(page.contactsList, row, pos, pos);
		MenuDialog menu = (MenuDialog) ShadowDialog.getLatestDialog();
		menu.findViewById(index).performClick();
		idle();
	}

	/** The group "Climbing" once the repository has loaded it (it reloads on another thread). */
	@Test
	public void listsTheContactsAndFindsOneByPinyinAndOneByItsLetter() {
		ContactsPage page = open();

		// The index strip has 28 rows (the star, A to Z, #); a finger over the L row shows the
		// letter, and the L entry points at Li's row.
		int l = "☆ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf('L');
		page.contactIndex.layout(0, 0, 30, 280);
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, l * 10 + 5, 0);
		shadowOf(page.contactIndex).getOnTouchListener().onTouch(page.contactIndex, move);
		assertEquals("L", page.letterText.getText().toString());
		int row = ((LetterIndexItem) page.indexViews.get(l)).index;
		assertEquals(LI, ((SearchInfo) page.contactsAdapter.getItem(row)).phoneNum);

		page.searchEdit.setText("zhang");
		idle();
		assertEquals(1, page.contactsAdapter.getCount());
		assertEquals(ZHANG, ((SearchInfo) page.contactsAdapter.getItem(0)).phoneNum);
	}

	@Test
	public void contactMenuOpensTheCardAndWritesAMessage() {
		ContactsPage page = open();
		GexinMainActivity activity = ContactsPage.activity;

		menuItem(page, LI, 2);
		assertSame(activity.friendCardPage, activity.getCurrentPage());

		activity.switchPage(153, 48);
		idle();
		menuItem(page, LI, 1);
		assertSame(activity.newMsgPage, activity.getCurrentPage());
		assertEquals(1, activity.newMsgPage.getRecipientCount());
	}

	@Test
	public void groupIsCreatedGetsAMemberAndIsDeleted() {
		ContactsPage page = open();
		ContactsPage.showGroupNameDialog(ContactsPage.activity, false, null);
		ContactsPage.groupNameInput.setText("Climbing");
		ContactsPage.okButton.performClick();
		waitFor("the group in the provider", () -> count(Groups.CONTENT_URI, Groups.TITLE + "=?", new String[] { "Climbing" }) == 1);
		waitFor("the group loaded", () -> loadedGroup("Climbing") != null);
		GroupInfo climbing = loadedGroup("Climbing");
		String[] membership = { GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(climbing.groupId) };
		String member = Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?";

		ContactsPage.groupAdapter.showAddToGroupDialog(climbing);
		ContactGroupAdapter groups = ContactsPage.groupAdapter;
		int zhang = -1;
		for (int i = 0; i < groups.currentInfos.length; i++) {
			if (ZHANG.equals(groups.currentInfos[i].phoneNum)) {
				zhang = i;
			}
		}
		groups.contactListView.getOnItemClickListener().onItemClick(groups.contactListView, null, zhang, zhang);
		groups.addButton.performClick();
		waitFor("Zhang in the group", () -> count(Data.CONTENT_URI, member, membership) == 1);

		new GroupMenuItemListener(new GroupContextMenuListener(page, ContactsPage.activity), climbing).onItemSelected(null, 2);
		Dialog confirm = page.dialog;
		assertNotNull(confirm);
		assertTrue(click(confirm.getWindow().getDecorView(), ConfirmDeleteListener.class));
		// One batch deletes the group row, then its membership rows.
		waitFor("the group and its members deleted", () -> count(Groups.CONTENT_URI, Groups.TITLE + "=?",
				new String[] { "Climbing" }) == 0 && count(Data.CONTENT_URI, member, membership) == 0);
	}

	/**
	 * The service tells the groups tab of group changes (UI 95): a new group is listed and the
	 * progress closes; a rename to a name in use is refused with its message.
	 */
	@Test
	public void groupChangesReachTheGroupsTab() {
		ContactsPage page = open();
		long hiking = group("Hiking");
		awaitGroup(hiking);
		page.selectFilter(5);
		ContactsPage.showGroupNameDialog(ContactsPage.activity, false, null);
		ContactsPage.groupNameInput.setText("Climbing");
		ContactsPage.okButton.performClick();
		waitFor("the new group listed", () -> !ContactsPage.progressDialog.isShowing()
				&& ContactsPage.groupAdapter.getGroups().stream().anyMatch(g -> "Climbing".equals(((GroupInfo) g).title)));

		ContactsPage.showGroupNameDialog(ContactsPage.activity, true, GroupRepository.getInstance().findGroup(hiking, null));
		ContactsPage.groupNameInput.setText("Climbing");
		ContactsPage.okButton.performClick();
		String exists = ResourceHolder.resources.getString(R.string.group_name_exists);
		waitFor("refused", () -> exists.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ContactsPage.progressDialog.isShowing());
	}

	/** Index strips split the screen height into rows; a row with the app-user badge keeps its name in view. */
	@Test
	public void indexStripsAndBadgedRowsFitTheScreen() {
		ContactsPage page = open();
		ContactsPage.groupAdapter.showAddToGroupDialog(new GroupInfo("Climbing"));
		for (ViewGroup strip : new ViewGroup[] { ContactsPage.groupAdapter.indexLayout,
				ContactsPage.activity.newMsgPage.contactIndexLayout }) {
			assertTrue(strip.getChildCount() >= 27);
			for (int i = 0; i < strip.getChildCount(); i++) {
				assertTrue(strip.getChildAt(i).getLayoutParams().height > 0);
			}
		}

		View row = page.contactsAdapter.getView(position(page, ResourceHolder.resources.getString(R.string.helper_no)),
				null, page.contactsList);
		assertEquals(View.VISIBLE, row.findViewById(R.id.icon_image).getVisibility());
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		row.layout(0, 0, 480, row.getMeasuredHeight());
		TextView name = (TextView) row.findViewById(R.id.contact_name);
		assertTrue(name.getWidth() > 0 && name.getRight() <= 480);
	}

	/** The weibo list of a bound account before its contacts are loaded keeps its letter index. */
	@Test
	public void weiboListWithoutLoadedContactsKeepsItsIndex() {
		ContactsPage page = open();
		boolean bound = BasicDataManager.bindSina;
		BasicDataManager.bindSina = true;
		try {
			page.filterMode = 4;
			page.contactInfos = null;
			page.updateIndex(true);
			assertEquals(View.VISIBLE, page.contactIndex.getVisibility());
		} finally {
			BasicDataManager.bindSina = bound;
		}
	}
}
