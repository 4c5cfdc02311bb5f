package com.gexin.im.ui.chats;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;

import im.gexin.talk.contact.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conversation list, its search, its filter tabs and its worded top bar. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

	private static void press(View tab) {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
		tab.dispatchTouchEvent(down);
		down.recycle();
	}

	@Test
	public void listShowsStoredConversationsAndSearchAndTabsNarrowIt() {
		chatsPhone();
		GexinMainActivity activity = launch();
		ChatsFragment page = activity.chatsPage;
		int all = page.adapter.getCount();
		assertTrue(page.adapter.items.contains(conversation(ANN)));
		int bob = page.adapter.items.indexOf(conversation(BOB));
		View row = page.adapter.getView(bob, null, page.chatsList);
		assertEquals("meeting at five", ((ChatListController) row.getTag()).bodyText.getText().toString());

		// The watcher and the tabs work at once; the list is read before the service's next
		// refresh runs on the main looper.
		page.searchEdit.setText("13900");
		assertEquals(1, page.adapter.getCount());
		assertTrue(((Conversation) page.adapter.getItem(0)).getKey().endsWith(BOB));
		page.searchEdit.setText("");
		assertEquals(all, page.adapter.getCount());

		// Neither number uses the app, so the Gexin tab is empty; the All tab brings both back.
		press(page.filterGexin);
		assertEquals(2, page.filterType);
		assertEquals(0, page.adapter.getCount());
		press(page.filterAll);
		assertEquals(all, page.adapter.getCount());

		// The top bar's buttons show a word: a label that takes no touch lies over each.
		View root = page.getIndicatorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		ViewGroup bar = (ViewGroup) root.findViewById(R.id.chats_top_bar);
		for (View button : new View[] { page.filterButton, bar.findViewById(R.id.new_msg) }) {
			boolean worded = false;
			for (int i = bar.indexOfChild(button) + 1; i < bar.getChildCount(); i++) {
				View v = bar.getChildAt(i);
				worded |= v instanceof TextView && ((TextView) v).getText().length() > 0 && !v.isClickable()
						&& v.getLeft() == button.getLeft() && v.getRight() == button.getRight()
						&& v.getTop() == button.getTop() && v.getBottom() == button.getBottom();
			}
			assertTrue(worded);
		}
	}
}
