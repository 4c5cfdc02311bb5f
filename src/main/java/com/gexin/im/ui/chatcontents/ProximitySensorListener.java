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
		ChatContentsPage page = this.page;
		// type 8 is the proximity sensor
		if (!page.activity.proximityDisabled && 8 == sensorevent.sensor.getType()) {
			// A positive reading means nothing is near the sensor, so output goes to the
			// speakerphone in normal audio mode.
			if (0.0D < (double) sensorevent.values[0]) {
				ChatContentsPage page1 = this.page;
				page1.audioManager.setSpeakerphoneOn(true);
				ChatContentsPage page2 = this.page;
				page2.audioManager.setMode(AudioManager.MODE_NORMAL);
				return;
			} else {
				// Near the face, speakerphone is turned off. Volume keys control the voice-call
				// stream and the mode becomes in-call, so sound comes from the earpiece.
				ChatContentsPage page3 = this.page;
				page3.audioManager.setSpeakerphoneOn(false);
				ChatContentsPage page4 = this.page;
				page4.audioManager.setRouting(0, 1, -1);
				ChatContentsPage page5 = this.page;
				page5.activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				ChatContentsPage page6 = this.page;
				page6.audioManager.setMode(AudioManager.MODE_IN_CALL);
				return;
			}
		} else {
			return;
		}
	}
}
