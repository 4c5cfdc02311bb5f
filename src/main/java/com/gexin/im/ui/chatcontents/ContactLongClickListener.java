/*
 * On a long press, this either switches the chat page into voice recording or opens a web link in
 * a browser.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;

class ContactLongClickListener implements android.view.View.OnLongClickListener
{

	public boolean onLongClick(View v)
	{
		boolean handled = false;
		// Keys that match none of the helper's prefixes start recording. The long press is
		// reported as not consumed.
		if(!DialogHelper.getInstance().startsWithAnyPrefix(this.page.currentConversation.getKey()))
		{
			this.page.inputEdit.setVisibility(android.view.View.GONE);
			this.page.recordLayout.setVisibility(View.VISIBLE);
			this.page.soundLevelView.setVisibility(View.VISIBLE);
			this.page.soundLevelLayout.setVisibility(View.VISIBLE);
			this.page.startRecording();
			this.page.avatarMenuShown = false;
			this.page.avatarHintVisible = false;
		}else
		{
			// For a matching key, a browsable VIEW intent opens the URL from AppConfig in a new
			// task, and the press counts as handled.
			Intent i = new Intent();
			i.setAction("android.intent.action.VIEW");
			i.addCategory("android.intent.category.BROWSABLE");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setData(Uri.parse(AppConfig.getTaobaoUrl()));
			this.page.activity.startActivity(i);
			handled = true;
		}
		return handled;
	}

	ContactLongClickListener(ChatContentsPage p){
		super();
		this.page = p;
	}

	final ChatContentsPage page;
}
