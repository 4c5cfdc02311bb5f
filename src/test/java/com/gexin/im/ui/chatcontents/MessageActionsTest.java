package com.gexin.im.ui.chatcontents;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.MrReceiveMsgDialogActivity;
import com.gexin.protocol.ExtendedMessage;
import com.gexin.protocol.PairMessage;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ContactDirectory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.MessagingServer;
import tina.core.io.IoService;

/**
 * A message's long-press menu copies it, and deleting it sends cmd 7 and removes it; an
 * MMS from another user is shown and its image downloads (cmd 31) into the viewer.
 */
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
		waitFor("the message deleted", () -> !ContactDirectory.getInstance().getMembers(bob).contains(message));
	}

	/**
	 * Another client sends an MMS as the app does: the notice (MmsSendTask's), then the stream of
	 * its files up to pushmms (media.MmsManager.writeStreams' layout: "GMMS", then name, type,
	 * 4-byte little-endian length and data for the smil and the file).
	 */
	static void sendMms(MessagingServer server, Socket client, String from, long mmsId, String tag, String name,
			String type, byte[] data) throws Exception {
		ExtendedMessage notice = new ExtendedMessage();
		notice.topic = MY_NUMBER;
		notice.payload = "{\"action\":\"sendmms_begin\",\"mmsid\":\"" + mmsId + "\",\"type\":\"" + type + "\"}";
		int shown = ui(6).size();
		IoService.writeFrame(client.getOutputStream(), notice);
		// in the sender's chat, being recorded
		waitFor("the notice", () -> ui(6).size() > shown);
		byte[] smil = ("<smil><head></head><body><par><" + tag + " src='" + name + "'/></par></body></smil>").getBytes();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write("GMMS".getBytes());
		for (Object[] part : new Object[][] { { "smil.smil", "application/smil", smil }, { name, type, data } }) {
			byte[] bytes = (byte[]) part[2];
			body.write((part[0] + "\0" + part[1] + "\0").getBytes());
			body.write(new byte[] { (byte) bytes.length, (byte) (bytes.length >> 8), (byte) (bytes.length >> 16), (byte) (bytes.length >> 24) });
			body.write(bytes);
		}
		HttpURLConnection post = (HttpURLConnection) new URL(server.apiUrl() + "?action=pushmms&session_last="
				+ server.session(from) + "&mmsid=" + mmsId + "&to=" + MY_NUMBER).openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(body.toByteArray());
		}
		assertEquals(200, post.getResponseCode());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anMmsFromAnotherClientIsShownAndItsImageDownloadsIntoTheViewer() throws Exception {
		MessagingServer server = server();
		chatsPhone();
		GexinMainActivity activity = launch();
		server.register("460002222222222", BOB);
		URI uri = URI.create(server.socketUrl());
		Socket bob = new Socket(uri.getHost(), uri.getPort());
		IoService.writeFrame(bob.getOutputStream(), new PairMessage("359000000000002", "460002222222222"));
		IoService.readFrame(bob.getInputStream());
		// the user leaves the app
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnStop(activity);
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		sendMms(server, bob, BOB, 777001L, "img", "0.png", "image/png", png.toByteArray());
		sendMms(server, bob, BOB, 777002L, "audio", "0.amr", "audio/amr", "#!AMR\n voice".getBytes());

		waitFor("both in Bob's chat", () -> ui(13).size() == 2);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
		started("the popup", i -> MrReceiveMsgDialogActivity.class.getName().equals(i.getComponent().getClassName()));
		instrumentation.callActivityOnResume(activity);
		ChatContentsPage page = ChatPageTest.open(activity, conversation(BOB));
		ChatItemView image = null;
		ChatItemView voice = null;
		for (int i = 0; i < page.adapter.getCount(); i++) {
			ChatItemView item = (ChatItemView) page.adapter.getView(i, null, page.contentsList).getTag();
			image = item.message.getNumber() == 777001L ? item : image;
			voice = item.message.getNumber() == 777002L ? item : voice;
		}
		assertEquals(View.VISIBLE, image.leftMmsPicLayout.getVisibility());
		assertEquals(View.VISIBLE, voice.leftMmsAudioLayout.getVisibility());
		// The rows bind too where the locale writes digits of its own.
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("ar"));
		try {
			for (int i = 0; i < page.adapter.getCount(); i++) {
				page.adapter.getView(i, null, page.contentsList);
			}
		} finally {
			Locale.setDefault(locale);
		}

		image.onClick(image.leftMmsPicLayout);
		waitFor("cmd 31, then the viewer", () -> !ui(67).isEmpty() && page.adapter.imageDialog != null
				&& page.adapter.imageDialog.isShowing());
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(sent(31).get(0).getString("destFilePath")).toPath()));
		bob.close();
	}
}
