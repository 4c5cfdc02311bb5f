package com.gexin.im.ui.chatcontents;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.gexin.im.GexinMainActivity;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactDirectory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat page (131) shows the messages, loads older history and swipes chats. */
@RunWith(RobolectricTestRunner.class)
public class ChatPageTest {

	/** Opens a conversation the way a tap on its chats row does. */
	static ChatContentsPage open(GexinMainActivity activity, Conversation c) {
		activity.setConversation(c);
		activity.switchPage(2, 131);
		idle();
		assertSame(activity.chatContentsPage, activity.getCurrentPage());
		return activity.chatContentsPage;
	}

	@Test
	public void chatShowsMessagesLoadsOlderHistoryAndSwipesToTheNextChat() {
		chatsPhone();
		GexinMainActivity activity = launch();
		Conversation ann = conversation(ANN);
		ChatContentsPage page = open(activity, ann);
		waitFor("Ann's messages", () -> page.adapter.getCount() == ANN_MESSAGES);
		Contact newest = (Contact) page.adapter.getItem(page.adapter.getCount() - 1);
		assertEquals("ann " + ANN_MESSAGES, newest.getUuid());
		View row = page.adapter.getView(page.adapter.getCount() - 1, null, page.contentsList);
		assertEquals("ann " + ANN_MESSAGES, ((ChatItemView) row.getTag()).leftSmsText.getText().toString());

		// With every message in memory, resting at the top asks for nothing.
		page.onScroll(page.contentsList, 0, 5, page.adapter.getCount());
		page.onScrollStateChanged(page.contentsList, 0);
		assertTrue(sent(11).isEmpty());
		// Leave only the newest 15 in memory, as after a restart, so older ones are only stored:
		// resting at the top now asks for the older page (cmd 11).
		for (Object o : page.adapter.items.subList(0, ANN_MESSAGES - 15)) {
			ann.getIncoming().remove(o);
			ann.getOutgoing().remove(o);
		}
		page.setCurrentPage(1);
		assertEquals(15, page.adapter.getCount());
		page.onScroll(page.contentsList, 0, 5, page.adapter.getCount());
		page.onScrollStateChanged(page.contentsList, 0);
		waitFor("cmd 11", () -> !sent(11).isEmpty());
		assertEquals(ann.getConversationId(), sent(11).get(0).getInt("cID"));
		waitFor("older messages", () -> {
			page.setCurrentPage(1);
			return page.adapter.getCount() == ANN_MESSAGES;
		});

		int index = page.conversations.indexOf(ann);
		boolean left = index < page.conversations.size() - 1;
		Conversation next = (Conversation) page.conversations.get(left ? index + 1 : index - 1);
		MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left ? 400 : 100, 300, 0);
		MotionEvent to = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, left ? 100 : 400, 310, 0);
		page.onFling(from, to, left ? -1000 : 1000, 0);
		assertSame(next, page.currentConversation);
		assertEquals(ContactDirectory.getInstance().getMembers(next).size(), page.adapter.getCount());
	}

	/** A refresh of the open chat lists the messages its conversation holds now, at once: a drag of the list right after finds them. */
	@Test
	public void aRefreshListsTheMessagesTheChatHoldsNow() {
		chatsPhone();
		GexinMainActivity activity = launch();
		Conversation ann = conversation(ANN);
		ChatContentsPage page = open(activity, ann);
		waitFor("Ann's messages", () -> page.contentsList.getCount() == ANN_MESSAGES);
		// Only the newest 15 stay in memory, as after a restart.
		for (Object o : page.adapter.items.subList(0, ANN_MESSAGES - 15)) {
			ann.getIncoming().remove(o);
			ann.getOutgoing().remove(o);
		}
		page.setCurrentPage(6);
		// a finger on the list before the next frame has measured it
		page.contentsList.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		page.contentsList.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		page.contentsList.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 150, 0));
		assertEquals(15, page.contentsList.getCount());
		assertEquals("ann " + ANN_MESSAGES, ((Contact) page.contentsList.getItemAtPosition(14)).getUuid());
	}
}
