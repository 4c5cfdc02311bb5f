/*
 * Times each zero tap against the previous one: a tap within 200 ms replaces the last character
 * with the next symbol in the cycle, and a slower tap appends a fresh 0. The state lives in the
 * controller, so the cycle carries over from one tap to the next.
 */
package com.gexin.im.ui.calllog;

import android.util.Log;
import android.view.View;

import com.gexin.im.GexinMainActivity;

/** Quick repeated taps on the zero key cycle the last character through 0, +, -, * and #. */
class ZeroCycleClickListener implements View.OnClickListener {
    final DialPadController controller;

    ZeroCycleClickListener(DialPadController ctrl) {
        controller = ctrl;
    }

    @Override
    public void onClick(View v) {
        // If the field ends in anything outside the cycle, something else was typed since the last
        // zero tap, so the cycle restarts at 0 and this tap takes the first branch.
        if (controller.host.inputField.getText().length() > 0) {
            String lastChar = controller.host.inputField.getText().toString().substring(controller.host.inputField.getText().length() - 1, controller.host.inputField.getText().length());
            Log.i("last_string", lastChar + " ");
            if (!"0".equals(lastChar) && !"+".equals(lastChar) && !"-".equals(lastChar) && !"*".equals(lastChar) && !"#".equals(lastChar)) {
                controller.pressCount = 1;
                controller.pendingPress = true;
            }
        }
        // Taps alternate between this branch and the next; each records its time in one field and
        // compares it to the time the other branch stored, so the two halves together measure the
        // gap between taps.
        if (controller.pendingPress) {
            controller.lastPressTime = System.currentTimeMillis();
            controller.pendingPress = false;
            if (controller.lastReleaseTime != 0) {
                if (Math.abs(controller.lastReleaseTime - controller.lastPressTime) < 200) {
                    controller.pressCount++;
                    // After # the count wraps to 1, so a sixth quick tap gives 0 again.
                    if (controller.pressCount > 5) {
                        controller.pressCount = 1;
                    }
                    controller.pendingPress = false;
                    controller.lastReleaseTime = 0;
                    // Removes the previous cycle symbol so the append below replaces it instead of
                    // adding.
                    if (controller.host.inputField.getText().length() > 1) {
                        controller.host.inputField.setText(controller.host.inputField.getText().subSequence(0, controller.host.inputField.getText().length() - 1));
                    } else {
                        controller.host.inputField.setText("");
                    }
                } else {
                    controller.pressCount = 1;
                    controller.pendingPress = false;
                }
            }
        } else {
            controller.lastReleaseTime = System.currentTimeMillis();
            if (Math.abs(controller.lastReleaseTime - controller.lastPressTime) < 200) {
                controller.pressCount++;
                if (controller.pressCount > 5) {
                    controller.pressCount = 1;
                }
                controller.pendingPress = true;
                controller.lastPressTime = 0;
                if (controller.host.inputField.getText().length() > 1) {
                    controller.host.inputField.setText(controller.host.inputField.getText().subSequence(0, controller.host.inputField.getText().length() - 1));
                } else {
                    controller.host.inputField.setText("");
                }
            } else {
                controller.pressCount = 1;
                controller.pendingPress = true;
            }
        }
        // Example: a tap at 1000 ms appends 0; a tap at 1150 ms sees a 150 ms gap, deletes the 0
        // and appends +; a tap at 1500 ms sees a 350 ms gap, resets to 1 and appends 0, giving
        // "+0".
        if (controller.pressCount == 1) {
            controller.appendToInput("0");
        } else if (controller.pressCount == 2) {
            controller.appendToInput("+");
        } else if (controller.pressCount == 3) {
            controller.appendToInput("-");
        } else if (controller.pressCount == 4) {
            controller.appendToInput("*");
        } else if (controller.pressCount == 5) {
            controller.appendToInput("#");
        }
        int mode = controller.host.audioManager.getRingerMode();
        if (GexinMainActivity.getInstance().isShakeOn() && mode != 0) {
            controller.host.vibrator.vibrate(30);
        }
        if (GexinMainActivity.getInstance().isSoundOn() && mode == 2) {
            controller.host.toneGenerator.startTone(0, 100);
        }
    }
}
