/*
 * On a player error, stops playback and refreshes the list; returning true marks the error
 * handled, so MediaPlayer does not also call the completion listener.
 */
package com.gexin.im.ui.chatcontents;

import android.media.MediaPlayer;

class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

	final ChatContentsPage page;

	PlaybackErrorListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public boolean onError(MediaPlayer mplayer, int i, int j) {
		this.page.stopPlayback();
		this.page.adapter.notifyDataSetChanged();
		return true;
	}
}
