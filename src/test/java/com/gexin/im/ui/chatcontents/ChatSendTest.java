package com.gexin.im.ui.chatcontents;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;

import com.gexin.groupselect.MenuDialog;
import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.DialogHelper;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.ResourceHolder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A text typed in the chat, with a smiley, leaves with cmd 3 and shows in the chat. */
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

	/** The talk button let go before any audio is captured: the clip is dropped as too short and the recorder freed. */
	@Test
	public void talkButtonLetGoAtOnceDropsTheClip() {
		chatsPhone();
		GexinMainActivity activity = launch();
		ChatContentsPage page = ChatPageTest.open(activity, conversation(BOB));
		page.talkSendButton.performLongClick();
		assertTrue(page.recording);
		page.recorder = recorderThatCannotStop();
		page.talkSendButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
		assertEquals(ResourceHolder.resources.getString(R.string.message_too_short), ShadowToast.getTextOfLatestToast());
		assertNull(page.recorder);
		assertFalse(page.recording);
	}

	/** A large photo picked from the gallery is queued as a shrunk JPEG copy; the picked file stays as it was. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLargeGalleryPhotoIsQueuedAsAShrunkCopyAndThePickedFileStays() throws Exception {
		chatsPhone();
		GexinMainActivity activity = launch();
		ChatContentsPage page = ChatPageTest.open(activity, conversation(BOB));
		File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.png");
		byte[] before = noisePhoto(picked, 200, 150);
		assertTrue(before.length > 10240);

		page.attaImageButton.performClick();
		((MenuDialog) ShadowDialog.getLatestDialog()).findViewById(1).performClick();
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		idle();

		assertArrayEquals(before, Files.readAllBytes(picked.toPath()));
		File queued = (File) ((Object[]) page.pendingBundles.get(0))[1];
		assertEquals(activity.getCacheDir(), queued.getParentFile());
		assertEquals(0xff, Files.readAllBytes(queued.toPath())[0] & 0xff); // a JPEG's first byte
		assertEquals(DialogHelper.formatFileSize(queued.length(), false), page.mmsSize.getText().toString());
	}
}
