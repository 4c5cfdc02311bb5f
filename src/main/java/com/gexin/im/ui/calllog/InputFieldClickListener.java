/*
 * Handles a tap on the dial input's action. A non-empty input is called after trimming, and an
 * empty one is filled from the page's clipboard number. In either case the phone gives a 30 ms
 * vibration unless the ringer is silent.
 */
package com.gexin.im.ui.calllog;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;

class InputFieldClickListener implements View.OnClickListener {
    final DialPage dialer;

    InputFieldClickListener(DialPage dialPage) {
        this.dialer = dialPage;
    }

    public void onClick(View v) {
        if ((this.dialer.inputField.getText().length() > 0) && (this.dialer.inputField.getText() != null)) {
            try {
                Intent intent = new Intent(
                        android.content.Intent.ACTION_CALL, Uri.fromParts("tel",
                        this.dialer.inputField.getText().toString().trim(), null));
                this.dialer.activity.startActivity(intent);
            } catch (SecurityException e) {
                e.printStackTrace();
                // Without the call permission the number is handed to the dialer instead.
                this.dialer.activity.startActivity(new Intent(android.content.Intent.ACTION_DIAL,
                        Uri.fromParts("tel", this.dialer.inputField.getText().toString().trim(), null)));
            }
        } else {
            String clipboardNumber = this.dialer.getClipboardNumber();
            // A null clipboard number leaves the input empty.
            if (clipboardNumber != null) {
                this.dialer.inputField.setText(clipboardNumber);
            }
        }

        // Vibrate and normal ringer modes both vibrate; only silent mode skips it.
        if (this.dialer.audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            this.dialer.vibrator.vibrate(30L);
        }
    }
}
