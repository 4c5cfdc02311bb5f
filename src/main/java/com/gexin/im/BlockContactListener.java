/*
 * On click, adds the open chat conversation's key to the blacklist, closes the blacklist dialog
 * and calls switchPage with 131 and 2.
 */
package com.gexin.im;

import android.view.View;

import im.gexin.talk.contact2.BlacklistManager;

class BlockContactListener implements View.OnClickListener
{
	final GexinMainActivity activity;
	
	BlockContactListener(GexinMainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) 
	{
		BlacklistManager.getInstance().addPhone(activity.chatContentsPage.currentConversation.getKey());
		activity.blacklistDialog.dismiss();
		activity.switchPage(131, 2);							
	}
}
