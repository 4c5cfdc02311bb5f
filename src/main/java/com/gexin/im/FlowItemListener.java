/*
 * Callback receiving the selected view and its position in the flow.
 */
package com.gexin.im;

import android.view.View;

public interface FlowItemListener
{
	public void onItemSelected(View v, int pos);
}
