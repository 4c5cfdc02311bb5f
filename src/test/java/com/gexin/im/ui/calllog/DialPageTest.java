package com.gexin.im.ui.calllog;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CallLog;
import android.view.View;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import tina.core.contact.CallLogEntry;
import tina.core.contact.CallLogManager;
import tokeep.jni.SearchInfo;

/** The dialler (keys, T9 search, call) and the call log (list and multi-delete). */
@RunWith(RobolectricTestRunner.class)
public class DialPageTest {

	private static final int[] KEYS = { R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3,
			R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9 };

	private static DialPage open(GexinMainActivity activity) {
		activity.switchPage(2, 1);
		idle();
		assertSame(activity.callPage, activity.getCurrentPage());
		return activity.callPage;
	}

	@Test
	public void keysBuildTheNumberT9FindsTheContactAndCallDials() {
		contactsPhone();
		GexinMainActivity activity = launch();
		DialPage page = open(activity);
		// 5474 spells "lisi" on the keys
		for (char c : "5474".toCharArray()) {
			page.dialLayout.findViewById(KEYS[c - '0']).performClick();
		}
		assertEquals("5474", page.inputField.getText().toString());
		waitFor("the T9 match", () -> !page.loaded && !page.callLogAdapter.items.isEmpty()
				&& page.callLogAdapter.items.get(0) instanceof SearchInfo);
		assertEquals(LI, ((SearchInfo) page.callLogAdapter.items.get(0)).phoneNum);

		page.dialLayout.findViewById(R.id.button_10).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5474", call.getDataString());
	}

	/** A '#' in the typed number is dialled with the rest, from the call key and the menu's call row. */
	@Test
	public void aNumberWithAHashIsCalledWhole() {
		GexinMainActivity activity = launch();
		DialPage page = open(activity);
		page.inputField.setText("10086#1");
		page.dialLayout.findViewById(R.id.button_10).performClick();
		assertEquals("10086#1", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
		page.dialListView.performItemClick(null, 0, 0);
		assertEquals("10086#1", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
	}

	/** Alice comes first in the search index (before the helper, whose slot of the ids holds 0): one row. */
	@Test
	public void aT9ResultListsEachContactOnce() {
		contact("Alice Wong", "13600000004");
		DialPage page = open(launch());
		// 2542 spells "alic" on the keys
		for (char c : "2542".toCharArray()) {
			page.dialLayout.findViewById(KEYS[c - '0']).performClick();
		}
		waitFor("the T9 match", () -> !page.loaded && !page.callLogAdapter.items.isEmpty()
				&& page.callLogAdapter.items.get(0) instanceof SearchInfo);
		assertEquals(1, page.callLogAdapter.items.size());
	}

	@Test
	public void callLogListsTheCallsAndMultiDeleteClearsThem() {
		contactsPhone();
		GexinMainActivity activity = launch();
		waitFor("the calls in the call log", () -> CallLogManager.getCallGroups().size() == 3);
		DialPage page = open(activity);
		Set<String> numbers = new HashSet<String>();
		for (Object o : page.callLogAdapter.items) {
			numbers.add(((CallLogEntry) o).number);
		}
		assertEquals(Set.of(ZHANG, LI, STRANGER), numbers);

		// Binding a row gives the adapter the check box the multi-select toggle looks at.
		page.callLogAdapter.getView(0, null, page.callLogList);
		page.deleteAllButton.performClick();
		assertTrue(page.multiSelectMode);
		assertEquals(View.VISIBLE, page.deleteMenuLayout.getVisibility());
		page.dialLayout.findViewById(R.id.selallbtn).performClick();
		assertEquals(3, page.callLogAdapter.selectedItems.size());
		page.deleteButton.performClick();
		assertTrue(click(page.deleteDialog.getWindow().getDecorView(), MultiSelectDoneListener.class));
		assertEquals(0, count(CallLog.Calls.CONTENT_URI, null, null));

		waitFor("the call log reloaded", () -> CallLogManager.getCallGroups().isEmpty());
		page.refreshOnShow();
		assertEquals(0, page.callLogAdapter.getCount());
	}
}
