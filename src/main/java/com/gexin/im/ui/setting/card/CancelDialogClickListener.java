/*
 * Click handler that closes the editor's gender dialog and leaves the current gender untouched.
 */
package com.gexin.im.ui.setting.card;

import android.view.View;

class CancelDialogClickListener implements View.OnClickListener {

	final MyCardEditor parent;
	
	CancelDialogClickListener(MyCardEditor parent){
		this.parent = parent;
	}
	
    @Override
    public void onClick(View source) {
    	parent.genderDialog.dismiss();
    }
}
