/*
 * Runnable that only calls hideLetterText on its ContactsPage, so hiding can be posted to a
 * handler.
 */
package com.gexin.im.ui.contacts;

final class HideLetterIndexRunnable implements Runnable {
	final ContactsPage outer;

	HideLetterIndexRunnable(ContactsPage contactsPage) {
		this.outer = contactsPage;
	}

	public void run() {
		this.outer.hideLetterText();
	}
}
