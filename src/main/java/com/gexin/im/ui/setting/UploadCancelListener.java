/*
 * Cancel handler of the upload confirm dialog; it only dismisses the page's confirmDialog and
 * sends nothing.
 */
package com.gexin.im.ui.setting;

import android.view.View;

class UploadCancelListener implements View.OnClickListener {
	final UploadClickListener host;
	
	UploadCancelListener(UploadClickListener host){
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.page.confirmDialog.dismiss();
	}

}
