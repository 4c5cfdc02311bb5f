/*
 * Starts the player as soon as it reports being prepared.
 */
package com.gexin.im.ui.chatcontents;

import android.media.MediaPlayer;

class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {

	final ChatContentsPage page;

	PlaybackPreparedListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onPrepared(MediaPlayer mplayer) {
		mplayer.start();
	}
}
