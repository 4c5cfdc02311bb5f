package com.gexin.im.ui.newmsg;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

import java.io.File;

/**
 * 语音长按监听器
 */
class VoiceRecordTouchListener implements View.OnTouchListener {
	final NewMsgPage page;

	VoiceRecordTouchListener(NewMsgPage page) {
		this.page = page;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// touch down

		case MotionEvent.ACTION_DOWN:
        	// Returns false for every action, so the view's own touch handling still runs after
        	// this listener.
        	if (System.currentTimeMillis() - this.page.recordStartTime < 1000L) {
                }
                
				break;

		// touch up, 松开后停止录音，录音有效则发送，否则删除录音文件
		case MotionEvent.ACTION_UP:
		
			// scrollFlag is set before any teardown, so a repeated ACTION_UP for the same
			// recording does nothing.
			if (page.scrollFlag == false) {
			    page.scrollFlag = true;   
			    
			    this.page.recordLevelText.setText(null);
                this.page.recordIcon.setVisibility(View.GONE);
                this.page.recordLayout.setVisibility(View.GONE);
                this.page.messageEdit.setVisibility(View.VISIBLE);
                this.page.soundLevelView.setVisibility(View.GONE);
                this.page.soundLevelLayout.setVisibility(View.GONE);
              	       
                    page.stopRecording();
                    this.page.touchOffset = 0;
                    
                    if( this.page.recordFilePath != null ){
    					File f = new File(this.page.recordFilePath);
    				// The recording is sent as one AMR attachment only when the file holds at
    				// least maxHeight bytes and sending is allowed. Otherwise the file is
    				// deleted.
    				if(f.length() >= this.page.maxHeight && this.page.touchFlag) 
    					page.sendMms(-1, page.splitPhones(this.page.selectedPhones), "", new String[] {this.page.recordFileName},
    								new String[] {("audio/amr")}, this.page.recordMaxLength, this.page.recordInSd, false);
    				else { 
    					// The too-short toast appears only when the delete succeeded.
    					if( f.delete() )
    						Toast.makeText(this.page.activity, ResourceHolder.resources.getString(R.string.message_too_short), Toast.LENGTH_SHORT).show();
    				}
    				}
                
                    page.resetRecording();
		}
			break;

		default:
			break;
		}
		return false;
	}
}
