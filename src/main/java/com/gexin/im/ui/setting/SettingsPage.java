/*
 * Confirm handler of the SMS upload dialog: it broadcasts a bundle with cmd 44, shows the page's
 * progress dialog, creating it with the uploading message on first use, and closes the confirm
 * dialog.
 */
package com.gexin.im.ui.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.gexin.im.R;

import im.gexin.talk.contact2.ResourceHolder;

class SettingsPage implements View.OnClickListener {
	final UploadClickListener host;
	
	SettingsPage(UploadClickListener host){
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		Bundle data = new Bundle();
		data.putInt("cmd", 44);
		host.page.activity.sendBundleBroadcast(data);
		// The dialog is stored on the page and reused on later confirms.
		if (host.page.progressDialog == null) {
			host.page.progressDialog = new ProgressDialog(host.page.activity);
			host.page.progressDialog.setMessage(ResourceHolder.resources.getString(R.string.sms_uploading));
		}
		host.page.progressDialog.show();
		host.page.confirmDialog.dismiss();
	}

}
