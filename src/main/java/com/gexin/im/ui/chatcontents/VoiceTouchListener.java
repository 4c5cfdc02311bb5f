/*
 * Handles touches on the voice button. For keys matching a DialogHelper prefix, releasing opens a
 * web page instead of recording. Otherwise, releasing ends a recording: it resets the record UI,
 * stops the recorder, and either deletes a clip it judges too short or sends it as an AMR media
 * message. avatarHintVisible is set on the first handled release and blocks later releases from
 * processing a recording until it is cleared elsewhere.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import im.gexin.talk.contact2.ResourceHolder;

import java.io.File;

class VoiceTouchListener implements View.OnTouchListener {

	final ChatContentsPage page;

	VoiceTouchListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Prefixed keys skip the vibration on press and are handled on release.
			if (DialogHelper.getInstance().startsWithAnyPrefix(page.currentConversation.getKey())) {
				return false;
			}

			Vibrator vibrator = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern waits 0 ms, vibrates 50 ms and pauses 300 ms, and a repeat index of -1
			// plays it once.
			vibrator.vibrate(new long[] { 0, 50, 300 }, -1);
			if (System.currentTimeMillis() - page.recordStopTime >= 1000 && page.mediaPlayer != null && page.mediaPlayer.isPlaying()) {
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
		{
			if (DialogHelper.getInstance().startsWithAnyPrefix(page.currentConversation.getKey())) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The page address comes from AppConfig, and FLAG_ACTIVITY_NEW_TASK allows it to
				// be launched from this listener.
				intent.setData(Uri.parse(AppConfig.getTaobaoUrl()));
				page.activity.startActivity(intent);
			} else if (!page.avatarHintVisible) {
				page.avatarHintVisible = true;
				page.recordTimeText.setText(null);
				page.recordIcon.setVisibility(View.GONE);
				page.recordLayout.setVisibility(View.GONE);
				page.inputEdit.setVisibility(View.VISIBLE);
				page.soundLevelView.setVisibility(View.GONE);
				page.soundLevelLayout.setVisibility(View.GONE);
				// The recorder is stopped before the file length is read, so the length check sees
				// the finished file.
				page.stopRecording();
				page.mediaIndex = 0;
				if (page.recordFilePath != null) {
					File outputFile = new File(page.recordFilePath);
					// The file's byte length is compared with recordDelayMs. A short file, or
					// avatarMenuShown being false, discards the clip; the toast appears only if
					// deletion succeeds.
					if (outputFile.length() < page.recordDelayMs || !page.avatarMenuShown) {
						if (outputFile.delete()) {
							Toast.makeText(page.activity, ResourceHolder.resources.getString(R.string.message_too_short), Toast.LENGTH_SHORT).show();
						}
					} else {
						// The clip is sent with an empty text body, the recorded file name, the
						// audio/amr type and the target and encryption values saved with the
						// recording.
						page.sendMmsMessage(page.currentConversation.getConversationId(), page.currentConversation.getKey(), 
								"", new String[] { page.recordFileName }, new String[]{ "audio/amr" }, 
								page.recordTargetId, page.recordEncrypted, false);
					}
				}
				// Record info is cleared whether the clip was sent, deleted or absent.
				page.clearRecordInfo();
			}
			break;
		}
		default:
			break;
		}
		// Returning false leaves the touch for the view's own handling as well.
		return false;
	}
}
