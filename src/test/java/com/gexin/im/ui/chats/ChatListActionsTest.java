package com.gexin.im.ui.chats;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.gexin.im.GexinMainActivity;

import im.gexin.talk.contact.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A row opens its chat, and the batch-delete page (26) removes conversations. */
@RunWith(RobolectricTestRunner.class)
public class ChatListActionsTest {

	@Test
	public void rowOpensItsChatAndBatchDeleteRemovesTheConversation() {
		chatsPhone();
		GexinMainActivity activity = launch();
		ChatsFragment page = activity.chatsPage;
		Conversation bob = conversation(BOB);
		int index = page.adapter.items.indexOf(bob);
		View row = page.adapter.getView(index, null, page.chatsList);
		// List positions count the search header as 0.
		page.chatsList.performItemClick(row, index + 1, page.adapter.getItemId(index));
		idle();
		assertSame(activity.chatContentsPage, activity.getCurrentPage());
		assertEquals(bob, activity.chatContentsPage.currentConversation);
		waitFor("cmd 9 for Bob", () -> {
			for (Bundle b : sent(9)) {
				if (b.getInt("cID") == bob.getConversationId()) {
					return true;
				}
			}
			return false;
		});

		activity.switchPage(131, 2);
		activity.switchPage(2, 26);
		DeleteChatsView delete = activity.deleteChatsPage;
		assertSame(delete, activity.getCurrentPage());
		int position = delete.adapter.items.indexOf(bob);
		View deleteRow = delete.adapter.getView(position, null, delete.listView);
		delete.listView.performItemClick(deleteRow, position, delete.adapter.getItemId(position));
		assertEquals(1, delete.adapter.selectedIds.size());
		delete.deleteButton.performClick();
		assertTrue(click(delete.confirmDialog.getWindow().getDecorView(), ConfirmDeleteClick.class));
		idle();
		assertSame(page, activity.getCurrentPage());
		waitFor("cmd 8", () -> !sent(8).isEmpty());
		assertArrayEquals(new int[] { bob.getConversationId() }, sent(8).get(0).getIntArray("cIDs"));
		waitFor("Bob's conversation deleted", () -> conversation(BOB) == null);
		// The page drops the row when the service reports the deletion.
		waitFor("Bob's row gone", () -> !page.adapter.items.contains(bob));
	}
}
