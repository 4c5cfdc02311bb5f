/*
 * Forwards a menu row click to the item listener, passing the row's view id as the zero-based item
 * position, then always dismisses the menu.
 */
package com.gexin.groupselect;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
	final MenuDialog dialog;
	
	MenuClickListener(MenuDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if(dialog.itemListener != null)
			dialog.itemListener.onItemSelected(v, v.getId());
		dialog.dismiss();
	}

}
