/*
 * Appends the digit 1 on a tap of key 1, then gives feedback: a 30 ms vibration unless the ringer
 * is silent, and the DTMF 1 tone for 100 ms only in normal ringer mode (2) with sound enabled.
 */
package com.gexin.im.ui.calllog;

import android.view.View;

import com.gexin.im.GexinMainActivity;

class DigitOneClickListener implements View.OnClickListener {
    final DialPadController controller;

    DigitOneClickListener(DialPadController ctrl) {
        controller = ctrl;
    }

    @Override
    public void onClick(View v) {
        controller.appendToInput("1");
        int mode = controller.host.audioManager.getRingerMode();
        if (GexinMainActivity.getInstance().isShakeOn() && mode != 0) {
            controller.host.vibrator.vibrate(30);
        }
        if (GexinMainActivity.getInstance().isSoundOn() && mode != 0 && mode != 1 && mode == 2) {
            controller.host.toneGenerator.startTone(1, 100);
        }
    }
}
