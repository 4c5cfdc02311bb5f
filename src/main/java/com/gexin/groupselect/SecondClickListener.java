/*
 * Handles the optional middle button: passes the adapter's current selection to the second
 * callback if one was given, then always dismisses the dialog.
 */
package com.gexin.groupselect;

import android.view.View;

class SecondClickListener implements View.OnClickListener {
	final GroupSelectDialog dialog;
	
	SecondClickListener(GroupSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if(dialog.secondCallback != null)
			dialog.secondCallback.onConfirm(dialog.adapter.selectedIds);
		
		dialog.dismiss();
	}

}
