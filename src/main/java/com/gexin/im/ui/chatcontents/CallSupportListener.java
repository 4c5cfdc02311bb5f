/*
 * Closes the avatar menu and opens the call page prefilled with the conversation's key. The
 * helper_no key is swapped for the support_tel number first.
 */
package com.gexin.im.ui.chatcontents;

import android.view.View;

import com.gexin.im.R;
import im.gexin.talk.contact2.ResourceHolder;

class CallSupportListener implements View.OnClickListener {

	final ChatContentsPage page;

	CallSupportListener(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.avatarMenuWindow.dismiss();
		String number = page.currentConversation.getKey();
		// Only an exact match on the helper number is replaced; any other key is dialled as is.
		if (ResourceHolder.resources.getString(R.string.helper_no).equals(number)) {
			number = ResourceHolder.resources.getString(R.string.support_tel);
		}
		page.activity.switchPage(131, 1);
		page.activity.callPage.setInput(number);
	}
}
