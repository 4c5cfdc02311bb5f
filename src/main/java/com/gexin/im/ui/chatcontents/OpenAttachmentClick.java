/*
 * Closes the message menu and opens the first pending attachment in an outside viewer with a VIEW
 * intent.
 */
package com.gexin.im.ui.chatcontents;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

class OpenAttachmentClick implements View.OnClickListener {

	final ChatContentsPage page;

	OpenAttachmentClick(ChatContentsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		this.page.msgMenuWindow.dismiss();
		if (!this.page.pendingBundles.isEmpty()) {
			// Only element 0 is opened. Entries are {type, File} arrays, where type 1 opens as an
			// image and 2 as audio; any other type does nothing.
			Object apendingbundles[] = (Object[]) this.page.pendingBundles.get(0);
			if (apendingbundles[0].equals(Integer.valueOf(1))) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(Uri.fromFile((File) apendingbundles[1]), "image/*");
				this.page.activity.startActivity(intent);
				return;
			}
			if (apendingbundles[0].equals(Integer.valueOf(2))) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(Uri.fromFile((File) apendingbundles[1]), "audio/*");
				this.page.activity.startActivity(intent);
				return;
			}
		}
	}
}
