/*
 * Removes the last character of the dial pad's input field on each click, then gives feedback
 * based on the main activity's shake and sound settings and the device ringer mode.
 */
package com.gexin.im.ui.calllog;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.View;

import com.gexin.im.GexinMainActivity;

class BackspaceClickListener implements View.OnClickListener {
    final DialPadController controller ;

    BackspaceClickListener(DialPadController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view)
    {
        // A length of 0 or 1 falls through to clearing the field. Longer text is cut by one
        // character, and the cursor is then moved back to the end of the shorter text.
        if(controller.host.inputField.getText().length()>1){
            controller.host.inputField.setText(controller.host.inputField.getText().subSequence(0, controller.host.inputField.getText().length()-1));
            controller.host.inputField.setSelection(controller.host.inputField.getText().length());
        }else{
            controller.host.inputField.setText("");
        }

        int audioMod = controller.host.audioManager.getRingerMode();
        if (GexinMainActivity.getInstance().isShakeOn()&&audioMod!=AudioManager.RINGER_MODE_SILENT) {
            controller.host.vibrator.vibrate(30);}
        if (GexinMainActivity.getInstance().isSoundOn()&&audioMod== AudioManager.RINGER_MODE_NORMAL)
            controller.host.toneGenerator.startTone(ToneGenerator.TONE_DTMF_A, 100);
    }
}
