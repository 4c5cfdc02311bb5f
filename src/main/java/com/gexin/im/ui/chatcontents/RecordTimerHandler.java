package com.gexin.im.ui.chatcontents;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;

/**
 * Drives voice recording on 100 ms ticks (what == 1). mediaIndex counts the ticks taken, and
 * sendDelayMs is the tick limit.
 */
class RecordTimerHandler extends Handler {

	final ChatContentsPage page;

	RecordTimerHandler(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;

		// Ticking continues only while a recorder exists, recording is on and the limit has not
		// been reached. In every other case control falls through to the stop block below.
		case 1:
			ChatContentsPage page23 = this.page;
			if (null != page23.recorder) {
				ChatContentsPage page24 = this.page;
				if (page24.recording) {
					ChatContentsPage page25 = this.page;
					int k = page25.mediaIndex;
					ChatContentsPage page26 = this.page;
					if (k < page26.sendDelayMs) {
						// still recording: tick again in 100 ms
						ChatContentsPage page27 = this.page;
						page27.mediaIndex++;
						Message message = new Message();
						message.what = 1;
						sendMessageDelayed(message, 100L);
						ChatContentsPage page28 = this.page;
						Double double1 = Double.valueOf(page28.getSoundLevel());
						ChatContentsPage page29 = this.page;
						page29.setSoundLevel(double1);
						ChatContentsPage page30 = this.page;
						int l1 = page30.mediaIndex;
						// After about one second of recording, command 22 is sent once per
						// recording. avatarMenuShown keeps later ticks from repeating it.
						if (l1 > 10) {
							ChatContentsPage page31 = this.page;
							if (!page31.avatarMenuShown) {
								ChatContentsPage page32 = this.page;
								page32.avatarMenuShown = true;
								Bundle bundle = new Bundle();
								bundle.putInt("cmd", 22);
								ChatContentsPage page33 = this.page;
								bundle.putInt("cID", page33.currentConversation.getConversationId());
								ChatContentsPage page34 = this.page;
								bundle.putString("phone", page34.currentConversation.getKey());
								bundle.putStringArray("mime", (new String[]{ "audio/amr" }));
								ChatContentsPage page36 = this.page;
								bundle.putLong("mmsID", page36.recordTargetId);
								ChatContentsPage page37 = this.page;
								page37.activity.sendBundleBroadcast(bundle);
							}
						}
						ChatContentsPage page38 = this.page;
						int i1 = page38.sendDelayMs;
						ChatContentsPage page39 = this.page;
						// remaining time, shown as a countdown near the end
						int j1 = (i1 - page39.mediaIndex) / 10;
						// For example, with a limit of 600 and 500 ticks taken, (600 - 500) / 10 =
						// 10, so the countdown appears and shows 10.
						if (j1 <= 10) {
							ChatContentsPage page40 = this.page;
							page40.recordTimeText.setText(String.valueOf(j1));
							ChatContentsPage page41 = this.page;
							page41.recordIcon.setVisibility(View.VISIBLE);
						}
						// Leaves the switch so a running recording skips the stop block.
						break;
					}
				}
			}
			ChatContentsPage page1 = this.page;
			// avatarHintVisible makes the stop block run only once, even if further ticks are still
			// queued.
			if (!page1.avatarHintVisible) {
				ChatContentsPage page2 = this.page;
				page2.stopRecording();
				ChatContentsPage page3 = this.page;
				page3.avatarHintVisible = true;
				ChatContentsPage page4 = this.page;
				page4.mediaIndex = 0;
				ChatContentsPage page5 = this.page;
				page5.recordTimeText.setText(null);
				ChatContentsPage page7 = this.page;
				page7.recordIcon.setVisibility(View.GONE);
				ChatContentsPage page8 = this.page;
				page8.recordLayout.setVisibility(View.GONE);
				ChatContentsPage page9 = this.page;
				page9.inputEdit.setVisibility(View.VISIBLE);
				ChatContentsPage page10 = this.page;
				page10.soundLevelView.setVisibility(View.GONE);
				ChatContentsPage page11 = this.page;
				page11.soundLevelLayout.setVisibility(View.GONE);
				ChatContentsPage page12 = this.page;
				if (null != page12.recordFilePath) {
					ChatContentsPage page13 = this.page;
					File file = new File(page13.recordFilePath);
					ChatContentsPage page14 = this.page;
					// The file's byte length is compared with recordDelayMs. A shorter file is
					// deleted and not sent.
					if (file.length() < (long) page14.recordDelayMs) {
						file.delete();
					} else {
						ChatContentsPage page15 = this.page;
						int i = page15.currentConversation.getConversationId();
						ChatContentsPage page16 = this.page;
						String s = page16.currentConversation.getKey();
						ChatContentsPage page18 = this.page;
						String as[] = new String[1];
						as[0] = page18.recordFileName;
						String as1[] = new String[1];
						as1[0] = "audio/amr";
						ChatContentsPage page20 = this.page;
						long l = page20.recordTargetId;
						ChatContentsPage page21 = this.page;
						// The recording is sent as one audio/amr part to the current
						// conversation's kind and number.
						page21.sendMmsMessage(i, s, "", as, as1, l, page21.recordEncrypted, false);
					}
				}
				ChatContentsPage page22 = this.page;
				// This runs whether or not a file was sent or deleted.
				page22.clearRecordInfo();
			}
			break;
		}
	}
}
