/*
 * Appends "5" to the dial input through the shared controller, then gives feedback from the main
 * activity's settings and the ringer mode. A 30 ms vibration plays when shake is on and the ringer
 * is not silent. A 100 ms DTMF tone for 5 plays only when sound is on and the ringer is in normal
 * mode.
 */
package com.gexin.im.ui.calllog;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.View;

import com.gexin.im.GexinMainActivity;

class Key5ClickListener implements View.OnClickListener {
    final DialPadController controller ;

    Key5ClickListener(DialPadController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view)
    {
        controller.appendToInput("5");

        int audioMod = controller.host.audioManager.getRingerMode();
        if (GexinMainActivity.getInstance().isShakeOn()&&audioMod!=AudioManager.RINGER_MODE_SILENT) {
        	controller.host.vibrator.vibrate(30);}
        if (GexinMainActivity.getInstance().isSoundOn()&&audioMod!=AudioManager.RINGER_MODE_SILENT&&audioMod!=AudioManager.RINGER_MODE_VIBRATE&&audioMod== AudioManager.RINGER_MODE_NORMAL)
        	controller.host.toneGenerator.startTone(ToneGenerator.TONE_DTMF_5, 100);
    }
}
