/*
 * Starts voice recording on a long press. It vibrates briefly, replaces messageEdit with the
 * recording and sound-level views, and starts recording. It then clears touchFlag and scrollFlag
 * so VoiceRecordHandler can run its one-time broadcast and its finish.
 */
package com.gexin.im.ui.newmsg;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

class VoiceRecordLongClickListener implements View.OnLongClickListener {
  final NewMsgPage page;
  
  VoiceRecordLongClickListener(NewMsgPage aPage) {
    this.page = aPage;
  }
  
  @Override
  public boolean onLongClick(View aView) {
    Context context = aView.getContext();
    ((Vibrator) context.getSystemService("vibrator")).vibrate(new long[]{0, 50, 300}, -1);
    this.page.messageEdit.setVisibility(View.GONE);
    this.page.soundLevelView.setVisibility(View.VISIBLE);
    this.page.recordLayout.setVisibility(View.VISIBLE);
    this.page.soundLevelLayout.setVisibility(View.VISIBLE);
    this.page.startRecording();
    this.page.touchFlag = false;
    this.page.scrollFlag = false;
    // Returning false leaves the long press unconsumed.
    return false;
  }
}
