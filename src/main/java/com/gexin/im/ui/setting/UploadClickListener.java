/*
 * Opens the upload confirmation when the upload row is clicked, building a new confirm dialog each
 * time with SettingsPage as the confirm handler and UploadCancelListener as cancel, both holding
 * this listener.
 */
package com.gexin.im.ui.setting;

import android.view.View;

import com.gexin.im.R;
import com.gexin.im.ui.PopupDialogs;

import im.gexin.talk.contact2.ResourceHolder;

class UploadClickListener implements View.OnClickListener {
	final SmsManagerPage page;
	
	UploadClickListener(SmsManagerPage page){
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id are ignored.
		switch(v.getId()){
		case R.id.upload_sms_layout:
			page.confirmDialog = PopupDialogs.buildConfirmDialog(page.activity, ResourceHolder.resources.getString(R.string.gexin_tips), ResourceHolder.resources.getString(R.string.sms_upload_confirm), new SettingsPage(this), new UploadCancelListener(this));
			page.confirmDialog.show();
			break;
		}

	}

}
