/*
 * Dialog key listener that consumes only the search key, returning true so the dialog ignores it,
 * and passes every other key on.
 */
package com.gexin.im.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {
	final DialogHelper owner;
	
	SearchKeyListener(DialogHelper owner) {
		this.owner = owner;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
