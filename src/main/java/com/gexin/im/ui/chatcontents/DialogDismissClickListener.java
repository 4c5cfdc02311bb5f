/*
 * Closes the chat page's image dialog when tapped.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

class DialogDismissClickListener implements android.view.View.OnClickListener
{

	@Override
	public void onClick(View v)
	{
		this.page.imageDialog.dismiss();
	}

	DialogDismissClickListener(ChatContentsPage p)
	{
		super();
		this.page = p;
	}

	final ChatContentsPage page;
}
