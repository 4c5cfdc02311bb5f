/*
 * Closes the register dialog without sending command 18; RegisterConfirmListener sends it.
 */
package com.gexin.im;

import android.view.View;

class DismissRegisterListener implements View.OnClickListener
{
	final GexinMainActivity activity;
	
	DismissRegisterListener(GexinMainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) 
	{
		activity.registerDialog.dismiss();
	}
}
