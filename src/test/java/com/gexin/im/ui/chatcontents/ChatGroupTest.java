package com.gexin.im.ui.chatcontents;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ListView;

import com.gexin.protocol.BasicMessage;

import com.gexin.im.GexinMainActivity;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ContactDirectory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MessagingServer;

/**
 * Sending in a group chat, and the chat's avatar menu: a group made by a first send (cmd 39 with
 * phones) is a group conversation, its chat sends with cmd 39, and the menu rows do what their
 * labels say (group: pick a member to call, list the receivers; one-to-one: dial, invite text).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupTest {

	static Conversation withKey(String key) {
		for (Object o : ContactDirectory.getInstance().getContacts()) {
			if (((Conversation) o).getKey().equals(key)) {
				return (Conversation) o;
			}
		}
		return null;
	}

	@Test
	public void groupChatSendsCmd39AndAvatarMenuRowsMatchTheirLabels() {
		chatsPhone();
		GexinMainActivity activity = launch();
		// The new-message page's group send.
		Bundle first = cmd(39);
		first.putStringArray("phones", new String[] { ANN, BOB });
		first.putString("content", "hello both");
		activity.sendBundleBroadcast(first);
		waitFor("the group conversation", () -> withKey(ANN + "," + BOB) != null);
		Conversation group = withKey(ANN + "," + BOB);
		assertTrue(group.isBlocked());

		ChatContentsPage page = ChatPageTest.open(activity, group);
		page.inputEdit.setText("second");
		page.sendButton.performClick();
		waitFor("cmd 39 from the chat", () -> sent(39).size() == 2);
		Bundle out = sent(39).get(1);
		assertEquals(group.getConversationId(), out.getInt("cID"));
		assertFalse(out.containsKey("phone"));
		waitFor("the group message", () -> {
			for (Object o : ContactDirectory.getInstance().getMembers(group)) {
				if (((Contact) o).getKind() == 3 && "second".equals(((Contact) o).getUuid())) {
					return true;
				}
			}
			return false;
		});

		// Receivers are listed for viewing only; call lists them to pick the one to dial.
		page.photoButton.performClick();
		page.viewInfoLayout.performClick();
		ListView receivers = all(page.contactChoiceDialog.getWindow().getDecorView(), ListView.class).get(0);
		assertEquals(2, receivers.getCount());
		assertNull(receivers.getOnItemClickListener());
		page.contactChoiceDialog.dismiss();
		page.photoButton.performClick();
		page.callLayout.performClick();
		assertTrue(page.contactChoiceDialog.isShowing());
		ListView members = all(page.contactChoiceDialog.getWindow().getDecorView(), ListView.class).get(0);
		members.performItemClick(members.getAdapter().getView(1, null, members), 1, 1);
		idle();
		assertSame(activity.callPage, activity.getCurrentPage());

		// One-to-one: invite puts the invite text in the box, call opens the dialler.
		activity.switchPage(1, 2);
		ChatPageTest.open(activity, withKey(BOB));
		page.photoButton.performClick();
		page.inviteLayout.performClick();
		assertEquals(BasicDataManager.inviteText, page.inputEdit.getText().toString());
		page.photoButton.performClick();
		page.callLayout.performClick();
		idle();
		assertSame(activity.callPage, activity.getCurrentPage());
	}

	/**
	 * Receipts: a group text to 3 numbers, the server acknowledging 2, reads "Sent 2 of 3";
	 * its receipt dialog lists the 3 and re-sends (cmd 40) to the one left ticked.
	 */
	@Test
	public void groupTextCountsTheAcknowledgedAndResendsToTheTickedOnes() throws Exception {
		String third = "13700000003";
		MessagingServer server = server();
		server.unacknowledged.add(third);
		GexinMainActivity activity = launch();
		Bundle send = cmd(39);
		send.putStringArray("phones", new String[] { ANN, BOB, third });
		send.putString("content", "周六团建九点集合");
		activity.sendBundleBroadcast(send);
		waitFor("sent to the 3", () -> server.published.size() == 3);
		Conversation group = withKey(ANN + "," + BOB + "," + third);
		ChatContentsPage page = ChatPageTest.open(activity, group);
		waitFor("2 counted", () -> {
			page.setCurrentPage(1);
			return page.adapter.getCount() == 1 && ((Contact) page.adapter.getItem(0)).getRecordCount() == 2;
		});
		ChatItemView item = (ChatItemView) page.adapter.getView(0, null, page.contentsList).getTag();
		assertEquals("Sent 2 of 3", item.rightMultiNum.getText().toString());

		item.onClick(item.rightSmsLayout);
		assertTrue(item.receiptDialog.isShowing());
		ListView receivers = page.adapter.listView;
		assertEquals(3, receivers.getCount());
		for (int i = 0; i < 2; i++) {
			receivers.performItemClick(receivers.getAdapter().getView(i, null, receivers), i, i);
		}
		item.resendButton.performClick();
		waitFor("cmd 40", () -> !sent(40).isEmpty());
		waitFor("re-sent", () -> server.published.size() == 4);
		BasicMessage again = (BasicMessage) server.published.get(3);
		assertEquals(third, again.topic);
		assertEquals("周六团建九点集合", again.payload);
	}
}
