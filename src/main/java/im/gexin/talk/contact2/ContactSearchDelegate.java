/*
 * Forwards getMessage to a wrapped ContactSearch and inherits the static search behaviour
 * unchanged.
 */
package im.gexin.talk.contact2;

import im.gexin.talk.contact.Contact;

class ContactSearchDelegate extends ContactSearch {
	ContactSearch delegate;
	
	ContactSearchDelegate(ContactSearch search) {
		this.delegate = search;
	}

	@Override
	public Contact getMessage(int message_id) {
		return delegate.getMessage(message_id);
	}
}
