package com.gexin.im.ui.chatcontents;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.gexin.im.GexinMainActivity;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactSearcher2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job C5: a message's long-press menu copies it, and deleting it sends cmd 7 and removes it. */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {

	@Test
	public void messageMenuCopiesAndDeletesTheMessage() {
		chatsPhone();
		GexinMainActivity activity = launch();
		Conversation bob = conversation(BOB);
		ChatContentsPage page = ChatPageTest.open(activity, bob);
		waitFor("Bob's message", () -> page.adapter.getCount() == 1);
		// The row the list shows, or a bound one when the list has not been laid out yet.
		View row = page.contentsList.getChildCount() > 0
				? page.contentsList.getChildAt(page.contentsList.getChildCount() - 1)
				: page.adapter.getView(0, null, page.contentsList);
		ChatItemView item = (ChatItemView) row.getTag();
		Contact message = item.message;
		assertEquals("meeting at five", message.getUuid());

		item.onLongClick(item.leftSmsText);
		item.copyButton.performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("meeting at five", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		item.onLongClick(item.leftSmsText);
		item.deleteButton.performClick();
		assertTrue(click(item.popupDialog.getWindow().getDecorView(), ConfirmDeleteClickListener.class));
		waitFor("cmd 7", () -> !sent(7).isEmpty());
		Bundle out = sent(7).get(0);
		assertEquals(message.getSubType(), out.getInt("msgID"));
		assertFalse(out.getBoolean("isSend"));
		waitFor("the message deleted", () -> !ContactSearcher2.getInstance().getMembers(bob).contains(message));
	}
}
