/*
 * Handles the cancel button: passes the adapter's current selection to the dialog's cancel
 * callback if one was given, then always dismisses the dialog.
 */
package com.gexin.groupselect;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final GroupSelectDialog dialog;
	
	CancelClickListener(GroupSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if(dialog.cancelCallback != null)
			dialog.cancelCallback.onConfirm(dialog.adapter.selectedIds);
		
		dialog.dismiss();
	}

}
