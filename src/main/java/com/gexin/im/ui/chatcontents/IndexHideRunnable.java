/*
 * Runnable that, when run, calls the contact picker's hideLetterPopup, for posting on a handler.
 */
package com.gexin.im.ui.chatcontents;

final class IndexHideRunnable implements Runnable {
	final ContactPickerDialog owner;
	
	IndexHideRunnable(ContactPickerDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.hideLetterPopup();
	}
}
