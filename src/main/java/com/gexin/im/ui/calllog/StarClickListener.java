/*
 * Handles the star button of the zero key's long-press popup: it closes the popup, vibrates for 30
 * ms unless the ringer is silent, plays the DTMF star tone in normal ringer mode with sound on,
 * and appends "*" to the input.
 */
package com.gexin.im.ui.calllog;

import android.view.View;

import com.gexin.im.GexinMainActivity;

class StarClickListener implements View.OnClickListener {
    final ZeroLongClickListener owner;

    StarClickListener(ZeroLongClickListener listener) {
        owner = listener;
    }

    @Override
    public void onClick(View v) {
        owner.controller.popup.dismiss();
        int mode = owner.controller.host.audioManager.getRingerMode();
        if (GexinMainActivity.getInstance().isShakeOn() && mode != 0) {
            owner.controller.host.vibrator.vibrate(30);
        }
        if (GexinMainActivity.getInstance().isSoundOn() && mode == 2) {
            owner.controller.host.toneGenerator.startTone(10, 100);
        }
        owner.controller.appendToInput("*");
    }
}
