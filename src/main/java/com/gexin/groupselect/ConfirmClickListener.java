/*
 * Handles the confirm button: passes the adapter's current selection to the confirm callback if
 * one was given, then always dismisses the dialog.
 */
package com.gexin.groupselect;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	final GroupSelectDialog dialog;
	
	ConfirmClickListener(GroupSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if(dialog.confirmCallback != null)
			dialog.confirmCallback.onConfirm(dialog.adapter.selectedIds);
		
		dialog.dismiss();
	}

}
