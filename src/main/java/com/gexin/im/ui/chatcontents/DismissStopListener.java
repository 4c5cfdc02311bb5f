/*
 * When the dialog closes, this stops and resets the chat page's audio player if one exists.
 */
package com.gexin.im.ui.chatcontents;

import android.content.DialogInterface;

class DismissStopListener implements android.content.DialogInterface.OnDismissListener
{

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if (this.page.audioPlayer != null)
		{
			this.page.audioPlayer.stop();
			this.page.audioPlayer.reset();
			return;
		}
	}

	DismissStopListener(ChatContentsPage p)
	{
		super();
		this.page = p;
	}

	final ChatContentsPage page;
}
