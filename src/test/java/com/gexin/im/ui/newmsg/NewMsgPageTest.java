package com.gexin.im.ui.newmsg;

import static com.gexin.im.GexinStart.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.DialogHelper;

import im.gexin.talk.contact2.ResourceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import tina.core.contact.GroupInfo;
import tokeep.jni.SearchInfo;

/** A new message to a typed and a picked recipient goes out as one group text (cmd 39). */
@RunWith(RobolectricTestRunner.class)
public class NewMsgPageTest {

	@Test
	public void typedAndPickedRecipientsGetOneGroupText() {
		contactsPhone();
		GexinMainActivity activity = launch();
		activity.switchPage(2, 27);
		idle();
		NewMsgPage page = activity.newMsgPage;
		assertSame(page, activity.getCurrentPage());

		page.contactNameEdit.setText("13600000004");
		page.confirmText.performClick();
		idle();
		int li = -1;
		for (int i = 0; i < page.contactAdapter.getCount(); i++) {
			if (LI.equals(((SearchInfo) page.contactAdapter.getItem(i)).phoneNum)) {
				li = i;
			}
		}
		page.contactListView.getOnItemClickListener().onItemClick(page.contactListView, null, li, li);
		assertEquals(2, page.getRecipientCount());

		page.messageEdit.setText("see you at five");
		page.sendButton.performClick();
		idle();
		List<Bundle> group = sent(39);
		assertEquals(1, group.size());
		assertEquals(new HashSet<String>(Arrays.asList("13600000004", LI)),
				new HashSet<String>(Arrays.asList(group.get(0).getStringArray("phones"))));
		assertEquals("see you at five", group.get(0).getString("content"));
	}

	/** A group ticked in the group list is one tag for all its members; tapping the tag drops it whole. */
	@Test
	public void groupTickedAsOneTagIsDroppedByItsTag() {
		contactsPhone();
		GexinMainActivity activity = launch();
		long team = group("Team", info(ZHANG).rawContact_id, info(LI).rawContact_id);
		awaitGroup(team, ZHANG, LI);
		activity.switchPage(2, 27);
		idle();
		NewMsgPage page = activity.newMsgPage;
		// The group list replaces the contact list; its toggle row, not the page title, names the way back.
		page.rootView.findViewById(R.id.expandbaleList_layout).performClick();
		assertEquals(View.VISIBLE, page.expandList.getVisibility());
		assertEquals(ResourceHolder.resources.getString(R.string.new_msg_title), page.titleText.getText().toString());
		assertEquals(ResourceHolder.resources.getString(R.string.newmsg_with_contact), page.groupTitleText.getText().toString());
		int row = -1;
		for (int i = 0; i < page.groupAdapter.getGroupCount(); i++) {
			if (((GroupInfo) page.groupAdapter.getGroup(i)).groupId == team) {
				row = i;
			}
		}
		page.groupAdapter.getGroupView(row, false, null, page.expandList).findViewById(R.id.checkbox_layout).performClick();
		assertEquals(1, page.tagViews.size());
		assertEquals(2, page.getRecipientCount());

		((View) page.tagViews.get(0)).performClick();
		assertEquals(0, page.tagViews.size());
		assertEquals(0, page.getRecipientCount());
	}

	/** The talk button let go before any audio is captured: the clip is dropped as too short and the recorder freed. */
	@Test
	public void talkButtonLetGoAtOnceDropsTheClip() {
		contactsPhone();
		GexinMainActivity activity = launch();
		activity.switchPage(2, 27);
		idle();
		NewMsgPage page = activity.newMsgPage;
		// one recipient: the talk button takes the send button's place
		page.contactNameEdit.setText("13600000004");
		page.confirmText.performClick();
		idle();
		page.talkSendButton.performLongClick();
		assertTrue(page.recording);
		page.recorder = recorderThatCannotStop();
		page.talkSendButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
		assertEquals(ResourceHolder.resources.getString(R.string.message_too_short), ShadowToast.getTextOfLatestToast());
		assertNull(page.recorder);
		assertFalse(page.recording);
	}

	/** A big photo from the gallery is attached as a shrunk JPEG copy in the cache; the picked file stays as it was. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bigGalleryPhotoIsAttachedAsAShrunkCopy() throws Exception {
		contactsPhone();
		GexinMainActivity activity = launch();
		activity.switchPage(2, 27);
		idle();
		NewMsgPage page = activity.newMsgPage;
		// a photo of noise, well over 10 KB as a PNG
		File picked = new File(activity.getExternalFilesDir(null), "photo.png");
		byte[] before = noisePhoto(picked, 120, 90);
		assertTrue(before.length > 10240);

		page.attaImageButton.performClick();
		// the image menu's second row: the gallery
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(6, gallery.requestCode);
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		idle();
		assertArrayEquals(before, Files.readAllBytes(picked.toPath()));
		File attached = (File) ((Object[]) page.attachments.get(0))[1];
		assertEquals(new File(activity.getCacheDir(), "photo.png.jpg"), attached);
		assertEquals(DialogHelper.formatFileSize(attached.length(), false), page.mmsSize.getText().toString());
	}
}
