/*
 * Toggles playback of the voice file at path on the page's shared MediaPlayer, which is created on
 * first use. A tap while anything is playing stops and resets the player; otherwise the file plays
 * under an animated icon. Errors are logged and reset the icon, then a toast is shown.
 */
package com.gexin.im.ui.chatcontents;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.gexin.im.R;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

class VoicePlayClick implements View.OnClickListener {

	final ChatContentsPage page;
	final String path;
	final ImageView icon;

	VoicePlayClick(ChatContentsPage page, String path, ImageView icon) {
		this.page = page;
		this.path = path;
		this.icon = icon;
	}

	@Override
	public void onClick(View v) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			FileDescriptor fd = fis.getFD();
			if (null == page.audioPlayer)
				page.audioPlayer = new MediaPlayer();
			// The completion listener is replaced on every tap, so the icon reset at the end
			// belongs to the most recent click.
			page.audioPlayer
					.setOnCompletionListener(new VoicePlayCompletion(this));
			// The check is on the shared player, so tapping a different message while one plays
			// stops it rather than starting the new one.
			if (page.audioPlayer.isPlaying()) {
				page.audioPlayer.stop();
				page.audioPlayer.reset();
				((ImageView) v).setImageResource(R.drawable.speaker_left02);
			} else {
				page.playAudio(fd);
				((ImageView) v).setImageResource(R.anim.left_play);
				AnimationDrawable frameAnim = (AnimationDrawable) ((ImageView) v)
						.getDrawable();
				frameAnim.start();
			}
		} catch (Exception ex) {
			Log.e("VoicePlayClick", "Voice playback failed: " + path, ex);
			if (v instanceof ImageView)
				((ImageView) v).setImageResource(R.drawable.speaker_left02);
			Toast.makeText(v.getContext(), "Unable to play voice message",
					Toast.LENGTH_SHORT).show();
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
