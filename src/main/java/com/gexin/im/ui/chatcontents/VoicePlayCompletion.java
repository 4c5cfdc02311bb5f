/*
 * When playback ends, stops and resets the page's shared player and sets this click's icon back to
 * the still speaker image.
 */
package com.gexin.im.ui.chatcontents;

import android.media.MediaPlayer;

import com.gexin.im.R;

class VoicePlayCompletion implements MediaPlayer.OnCompletionListener {
	final VoicePlayClick player;

	VoicePlayCompletion(VoicePlayClick player) {
		this.player = player;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		player.page.audioPlayer.stop();
		player.page.audioPlayer.reset();
		player.icon.setImageResource(R.drawable.speaker_left02);
	}
}
