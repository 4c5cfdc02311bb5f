/*
 * After playback ends, stops the page's playback, switches the speakerphone off and refreshes the
 * message list.
 */
package com.gexin.im.ui.chatcontents;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

	final ChatContentsPage page;

	PlaybackCompletionListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onCompletion(MediaPlayer mplayer) {
		this.page.stopPlayback();
		this.page.audioManager.setSpeakerphoneOn(false);
		this.page.adapter.notifyDataSetChanged();
	}
}
