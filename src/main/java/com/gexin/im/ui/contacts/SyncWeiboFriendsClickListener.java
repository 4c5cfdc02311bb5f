/*
 * Starts a friend sync on click: it broadcasts a bundle carrying cmd 37 and tpID 3 through the
 * activity, then shows a progress message using the sync_weibo_friends_1 string.
 */
package com.gexin.im.ui.contacts;

import android.os.Bundle;
import android.view.View;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

class SyncWeiboFriendsClickListener implements
		android.view.View.OnClickListener {
	SyncWeiboFriendsClickListener(ContactsPage contactsPage) {
		this.owner = contactsPage;
	}

	private final ContactsPage owner;

	public void onClick(View view) {
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", 37);
		bundle.putInt("tpID", 3);
		this.owner.activity.sendBundleBroadcast(bundle);

		this.owner.showProgress(this.owner.activity,
				ResourceHolder.resources.getString(R.string.sync_weibo_friends_1));
	}
}
