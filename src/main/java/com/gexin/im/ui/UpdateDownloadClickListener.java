/*
 * Click handler for the update dialog. It closes the dialog, shows a long toast with the
 * update_loading text, then runs an ApkDownloader for the stored url on a new thread so the
 * download does not block the UI thread.
 */
package com.gexin.im.ui;

import android.view.View;
import android.widget.Toast;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

class UpdateDownloadClickListener implements View.OnClickListener {
	final DialogHelper owner;
	final String url;
	
	UpdateDownloadClickListener(DialogHelper owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		this.owner.updateDialog.dismiss();
		Toast.makeText(this.owner.activity, ResourceHolder.resources.getString(R.string.update_loading), Toast.LENGTH_LONG).show();
		ApkDownloader downloader = new ApkDownloader(this.url, this.owner.activity);
		new Thread(downloader).start();
	}
}
