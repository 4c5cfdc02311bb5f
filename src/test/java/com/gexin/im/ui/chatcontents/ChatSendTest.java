package com.gexin.im.ui.chatcontents;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.gexin.im.GexinMainActivity;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job C4: a text typed in the chat, with a smiley, leaves with cmd 3 and shows in the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {

	@Test
	public void typedTextWithSmileyLeavesWithCmd3AndShowsInTheChat() {
		chatsPhone();
		GexinMainActivity activity = launch();
		Conversation bob = conversation(BOB);
		ChatContentsPage page = ChatPageTest.open(activity, bob);
		page.inputEdit.setText("see you ");
		page.inputEdit.setSelection(page.inputEdit.length());
		new SmileyItemClickListener(page).onItemClick(page.faceGrid, null, 0, 0);
		Spanned typed = page.inputEdit.getText();
		assertEquals(1, typed.getSpans(0, typed.length(), ImageSpan.class).length);
		assertTrue(page.sendButton.isEnabled());
		page.sendButton.performClick();
		waitFor("cmd 3", () -> !sent(3).isEmpty());

		Bundle out = sent(3).get(sent(3).size() - 1);
		assertEquals("see you :-)", out.getString("content"));
		assertEquals(bob.getConversationId(), out.getInt("cID"));
		assertTrue(out.getString("phone").endsWith(BOB));
		assertEquals(0, page.inputEdit.length());
		waitFor("the sent text in the chat", () -> {
			page.setCurrentPage(1);
			for (Object o : page.adapter.items) {
				if ("see you :-)".equals(((Contact) o).getUuid())) {
					return true;
				}
			}
			return false;
		});
	}
}
