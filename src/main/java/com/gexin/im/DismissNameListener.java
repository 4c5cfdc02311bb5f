/*
 * Closes the name dialog; unlike NameSubmitListener, nothing is validated or sent.
 */
package com.gexin.im;

import android.view.View;

class DismissNameListener implements View.OnClickListener
{
	final GexinMainActivity activity;
	
	DismissNameListener(GexinMainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.nameDialog.dismiss();		
	}
}
