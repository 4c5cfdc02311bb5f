/*
 * Handles the # key in the popup owned by ZeroLongClickListener's controller. It closes that
 * popup, gives feedback, then appends "#" to the dial input through the controller.
 */
package com.gexin.im.ui.calllog;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.View;

import com.gexin.im.GexinMainActivity;

class HashKeyClickListener implements View.OnClickListener {
    final ZeroLongClickListener listener ;

    HashKeyClickListener(ZeroLongClickListener z) {
        listener = z;
    }

    @Override
    public void onClick(View view2keyHashLayout)
    {
        listener.controller.popup.dismiss();
        // Feedback follows the same rule as the digit keys: vibrate unless the ringer is silent,
        // and play a 100 ms tone only in normal ringer mode with sound on.
        int audioMod = listener.controller.host.audioManager.getRingerMode();
        if (GexinMainActivity.getInstance().isShakeOn()&&audioMod!=AudioManager.RINGER_MODE_SILENT) {
        listener.controller.host.vibrator.vibrate(30);}

        if (GexinMainActivity.getInstance().isSoundOn()&&audioMod== AudioManager.RINGER_MODE_NORMAL)
            listener.controller.host.toneGenerator.startTone(ToneGenerator.TONE_DTMF_P, 100);
        listener.controller.appendToInput("#");
    }
}
