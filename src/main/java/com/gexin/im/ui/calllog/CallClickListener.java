/*
 * Places a phone call to the number typed on the dial pad when the call key is pressed, reading
 * the host page's input field and trimming spaces. A non-empty field starts a direct call, and the
 * vibration check runs afterwards whether or not a number was present.
 */
package com.gexin.im.ui.calllog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gexin.im.GexinMainActivity;

class CallClickListener implements View.OnClickListener {
    final DialPadController controller;

    CallClickListener(DialPadController ctrl) {
        controller = ctrl;
    }

    @Override
    public void onClick(View v) {
        if (controller.host.inputField.getText().length() > 0 && controller.host.inputField.getText() != null) {
            try {
                Intent intent = new Intent("android.intent.action.CALL",
                        Uri.fromParts("tel", controller.host.inputField.getText().toString().trim(), null));
                controller.host.activity.startActivity(intent);
            } catch (SecurityException e) {
                e.printStackTrace();
                // Without the call permission the number is handed to the dialer instead.
                controller.host.activity.startActivity(new Intent("android.intent.action.DIAL",
                        Uri.fromParts("tel", controller.host.inputField.getText().toString().trim(), null)));
            }
        }
        // Ringer mode 0 is silent, so there is no vibration then even with the shake setting on.
        int mode = controller.host.audioManager.getRingerMode();
        if (GexinMainActivity.getInstance().isShakeOn() && mode != 0) {
            controller.host.vibrator.vibrate(30);
        }
    }
}
