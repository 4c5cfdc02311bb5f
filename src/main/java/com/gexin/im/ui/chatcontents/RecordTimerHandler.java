/*
 * Drives voice recording by posting itself a message with what 1 every 100 ms. While recording is
 * on and under the limit, each tick advances mediaIndex, updates the sound level, sends command 22
 * once and shows a countdown near the end. The first tick that finds recording over, or the limit
 * reached, stops the recorder and resets the input views, then sends or deletes the file.
 */
package com.gexin.im.ui.chatcontents;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;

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

		case 1:
			if (null != this.page.recorder) {
				if (this.page.recording) {
					int k = this.page.mediaIndex;
					// sendDelayMs is compared with the tick count, so it is a limit in 100 ms
					// ticks: 600 would allow about 60 seconds.
					if (k < this.page.sendDelayMs) {
						// still recording: tick again in 100 ms
						this.page.mediaIndex++;
						Message message = new Message();
						message.what = 1;
						sendMessageDelayed(message, 100L);
						Double double1 = Double.valueOf(this.page.getSoundLevel());
						this.page.setSoundLevel(double1);
						int l1 = this.page.mediaIndex;
						// After about one second of recording, command 22 is sent once per
						// recording. avatarMenuShown keeps later ticks from repeating it.
						if (l1 > 10) {
							if (!this.page.avatarMenuShown) {
								this.page.avatarMenuShown = true;
								Bundle bundle = new Bundle();
								bundle.putInt("cmd", 22);
								bundle.putInt("cID", this.page.currentConversation.getConversationId());
								bundle.putString("phone", this.page.currentConversation.getKey());
								bundle.putStringArray("mime", (new String[]{ "audio/amr" }));
								bundle.putLong("mmsID", this.page.recordTargetId);
								this.page.activity.sendBundleBroadcast(bundle);
							}
						}
						int i1 = this.page.sendDelayMs;
						// remaining time, shown as a countdown near the end
						int j1 = (i1 - this.page.mediaIndex) / 10;
						if (j1 <= 10) {
							this.page.recordTimeText.setText(String.valueOf(j1));
							this.page.recordIcon.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
			}
			// avatarHintVisible makes the stop block run only once, even if further ticks are still
			// queued.
			if (!this.page.avatarHintVisible) {
				this.page.stopRecording();
				this.page.avatarHintVisible = true;
				this.page.mediaIndex = 0;
				this.page.recordTimeText.setText(null);
				this.page.recordIcon.setVisibility(View.GONE);
				this.page.recordLayout.setVisibility(View.GONE);
				this.page.inputEdit.setVisibility(View.VISIBLE);
				this.page.soundLevelView.setVisibility(View.GONE);
				this.page.soundLevelLayout.setVisibility(View.GONE);
				if (null != this.page.recordFilePath) {
					File file = new File(this.page.recordFilePath);
					// Files smaller than recordDelayMs bytes are deleted as too short. Larger ones
					// are sent as audio/amr to the conversation, with recordTargetId and
					// recordEncrypted.
					if (file.length() < (long) this.page.recordDelayMs) {
						file.delete();
					} else {
						int i = this.page.currentConversation.getConversationId();
						String s = this.page.currentConversation.getKey();
						String as[] = new String[1];
						as[0] = this.page.recordFileName;
						String as1[] = new String[1];
						as1[0] = "audio/amr";
						long l = this.page.recordTargetId;
						this.page.sendMmsMessage(i, s, "", as, as1, l, this.page.recordEncrypted, false);
					}
				}
				// clearRecordInfo runs in both cases, including when recordFilePath is null.
				this.page.clearRecordInfo();
			}
			break;
		}
	}
}
