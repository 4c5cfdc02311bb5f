package com.gexin.im.ui.chatcontents;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;

/**
 * Switches voice output between the loudspeaker and the earpiece by proximity.
 */
class ProximitySensorListener implements SensorEventListener {

	final ChatContentsPage page;

	ProximitySensorListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {
	}

	@Override
	public void onSensorChanged(SensorEvent sensorevent) {
		// type 8 is the proximity sensor
		if (!this.page.activity.proximityDisabled && 8 == sensorevent.sensor.getType()) {
			// A positive reading means nothing is near the sensor, so output goes to the
			// speakerphone in normal audio mode.
			if (0.0D < (double) sensorevent.values[0]) {
				this.page.audioManager.setSpeakerphoneOn(true);
				this.page.audioManager.setMode(AudioManager.MODE_NORMAL);
				return;
			} else {
				// Near the face, speakerphone is turned off. Volume keys control the voice-call
				// stream and the mode becomes in-call, so sound comes from the earpiece.
				this.page.audioManager.setSpeakerphoneOn(false);
				this.page.audioManager.setRouting(0, 1, -1);
				this.page.activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				this.page.audioManager.setMode(AudioManager.MODE_IN_CALL);
				return;
			}
		} else {
			return;
		}
	}
}
