/*
 * Sends the typed chat text, either as a plain message or together with the pending attachments as
 * a multimedia message. It then resets the input bar.
 */
package com.gexin.im.ui.chatcontents;

import android.os.Bundle;
import android.view.View;

import com.gexin.im.R;
import com.gexin.im.ui.MimeHelper;

import im.gexin.talk.contact2.MmsManager;
import im.gexin.talk.task2.RandomIdGenerator;

import java.io.File;
import java.util.Iterator;

class SendMessageClickListener implements android.view.View.OnClickListener
{

	public final void onClick(View v)
	{
		// The text is read before the field is cleared on the next lines, which would otherwise
		// lose it.
		CharSequence text = SmileyManager.getInstance().replaceWithSmileys(this.page.inputEdit.getText().toString());
		this.page.sendButton.setEnabled(false);
		this.page.inputEdit.setText(null);
		this.page.faceLayout.setVisibility(View.GONE);
		this.page.faceLayoutShown = false;
		if(this.page.pendingBundles.isEmpty())
		{
			this.page.sendMessage(this.page.currentConversation.getConversationId(), this.page.currentConversation.getKey(), text.toString());
		}else
		{
			// These are parallel arrays sized to the pending list. Entry i holds the path and the
			// MIME type of pending item i, whose element 1 is the File.
			String as[] = new String[this.page.pendingBundles.size()];
			String as1[] = new String[this.page.pendingBundles.size()];
			int i = 0;
			for(Iterator iterator = this.page.pendingBundles.iterator(); iterator.hasNext();)
			{
				Object aobj[] = (Object[])iterator.next();
				File file = (File)aobj[1];
				as1[i] = MimeHelper.getMimeType(file);
				as[i] = file.getPath();
				i++;
			}

			// Pending items are cleared only after their paths and types have been copied.
			this.page.clearPendingBundles();
			this.page.mmsBottomLayout.setVisibility(View.GONE);
			// A fresh id is stored on the page and used both for the broadcast and for the send
			// call, tying the two together.
			this.page.recordTargetId = RandomIdGenerator.getInstance().nextId();
			this.page.recordEncrypted = MmsManager.getInstance().isStorageMounted();
			Bundle sendMmsBundle = new Bundle();
			// The broadcast carries the conversation id, key, MIME array and message id under
			// these keys.
			sendMmsBundle.putInt("cmd", 22);
			sendMmsBundle.putInt("cID", this.page.currentConversation.getConversationId());
			sendMmsBundle.putString("phone", this.page.currentConversation.getKey());
			sendMmsBundle.putStringArray("mime", as1);
			sendMmsBundle.putLong("mmsID", this.page.recordTargetId);
			this.page.activity.sendBundleBroadcast(sendMmsBundle);
			this.page.sendMmsMessage(this.page.currentConversation.getConversationId(), this.page.currentConversation.getKey(), text.toString(), as, as1, this.page.recordTargetId, this.page.recordEncrypted, true);
		}
		// Group conversations keep the send button.
		if(!this.page.currentConversation.isBlocked())
		{
			this.page.sendButton.setVisibility(View.GONE);
			this.page.talkSendButton.setBackgroundResource(this.page.freeMode ? R.drawable.talksend_btn_free : R.drawable.talksend_btn_no_free);
			this.page.talkSendButton.setVisibility(View.VISIBLE);
		}
	}

	SendMessageClickListener(ChatContentsPage p)
	{
		super();
		this.page = p;
	}

	final ChatContentsPage page;
}
