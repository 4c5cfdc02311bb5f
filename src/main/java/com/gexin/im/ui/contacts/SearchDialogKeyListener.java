/*
 * Gives the back key in the add-to-group dialog two extra steps: a first press takes focus off the
 * search box, and the next one clears any search text.
 */
package com.gexin.im.ui.contacts;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchDialogKeyListener implements DialogInterface.OnKeyListener {
	private final ContactGroupAdapter owner;

	SearchDialogKeyListener(ContactGroupAdapter contactGroupAdapter) {
		this.owner = contactGroupAdapter;
	}

	public boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// back key: first drop focus, then clear the search text
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.owner.searchEdit.isFocused()) {
				this.owner.searchEdit.clearFocus();
				return true;
			}
			if ((this.owner.searchEdit.getText() != null)
					&& (!"".equals(this.owner.searchEdit.getText().toString()))) {
				this.owner.searchEdit.setText(null);
				return true;
			}
		}
		// Returning false lets the dialog handle the key itself once the box is unfocused and
		// empty; other keys always reach it.
		return false;
	}
}
