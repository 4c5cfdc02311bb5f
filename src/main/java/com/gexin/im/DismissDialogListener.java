/*
 * Click listener that dismisses the dialog given to its constructor whenever the view it is
 * attached to is clicked.
 */
package com.gexin.im;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener
{
	final GexinMainActivity activity;

	final Dialog dialog;

	DismissDialogListener(final GexinMainActivity activity, final Dialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
	}
}
