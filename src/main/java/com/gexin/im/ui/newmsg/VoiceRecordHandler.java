/*
 * Drives voice recording through repeating messages with what = 1. Each tick while the recorder
 * runs and touchOffset is below minScrollDelta updates the sound level and the countdown. The
 * first tick that fails this test finishes the recording once, guarded by scrollFlag, and sends
 * the file as MMS unless it is too small. VoiceRecordLongClickListener starts the recorder and
 * clears touchFlag and scrollFlag.
 */
package com.gexin.im.ui.newmsg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;

class VoiceRecordHandler extends Handler {

    final NewMsgPage page;

    VoiceRecordHandler(NewMsgPage aPage) {
        this.page = aPage;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what value are ignored.
        switch (msg.what) {
            default:
                return;
            case 1:
                // Each tick increments touchOffset and schedules the next tick, until it reaches
                // minScrollDelta or recording ends. The cap is minScrollDelta × 100 ms; for
                // example, 600 ticks give 60 s.
                if (this.page.recorder != null && this.page.recording && page.touchOffset < this.page.minScrollDelta) {
                    page.touchOffset = this.page.touchOffset + 1;
                    Message next = new Message();
                    next.what = 1;
                    // Each tick queues exactly one successor 100 ms later, so the ticks stop once
                    // the condition fails.
                    sendMessageDelayed(next, 100L);
                    this.page.setSoundLevel(this.page.getAmplitude());

                    // Once touchOffset passes 10 (about one second), this broadcast is sent once
                    // per recording. touchFlag blocks repeats until the next long press clears it.
                    if (page.touchOffset > 10 && !this.page.touchFlag) {
                        this.page.touchFlag = true;
                        Bundle param = new Bundle();
                        param.putInt("cmd", 22);
                        // Only the first selectedPhones entry is sent as phone, so the list must
                        // be non-empty while recording.
                        param.putString("phone", (String) this.page.selectedPhones.get(0));
                        param.putStringArray("mime", new String[]{"audio/amr"});
                        param.putLong("mmsID", this.page.recordMaxLength);
                        param.putInt("changePage", 0);
                        this.page.activity.sendBundleBroadcast(param);
                    }

                    // Whole seconds left: minScrollDelta 600 and touchOffset 550 give 5. The countdown
                    // appears at 10 or fewer.
                    int remaining = (this.page.minScrollDelta - this.page.touchOffset) / 10;
                    if (remaining <= 10) {
                        this.page.recordLevelText.setText(String.valueOf(remaining));
                        this.page.recordIcon.setVisibility(View.VISIBLE);
                    }
                } else if (!this.page.scrollFlag) {
                    this.page.stopRecording();
                    this.page.scrollFlag = true;
                    this.page.touchOffset = 0;
                    this.page.recordLevelText.setText(null);
                    this.page.recordIcon.setVisibility(View.GONE);
                    this.page.soundLevelView.setVisibility(View.GONE);

                    if (this.page.recordFilePath != null) {
                        File recordFile = new File(this.page.recordFilePath);
                        // A file shorter than maxHeight bytes is deleted instead of sent. A
                        // missing file has length 0 and also ends up here.
                        if (recordFile.length() < this.page.maxHeight) {
                            recordFile.delete();
                        } else {
                            // sendMms is given recordFileName, while the size check uses
                            // recordFilePath.
                            this.page.sendMms(-1, this.page.splitPhones(this.page.selectedPhones), "",
                                    new String[]{this.page.recordFileName},
                                    new String[]{"audio/amr"},
                                    this.page.recordMaxLength, this.page.recordInSd, false);
                        }
                    }

                    // Runs whether the file was sent, deleted or absent.
                    this.page.resetRecording();
                }
        }
    }
}
