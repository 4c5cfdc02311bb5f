/*
 * Orders Contact objects by update time, oldest first: update times 3 and 8 give -1, so the 3
 * sorts ahead, and equal times give 0.
 */
package im.gexin.talk.contact2;

import im.gexin.talk.contact.Contact;

import java.util.Comparator;

class EntryValueComparator implements Comparator {

    final ContactManager contactManager;

    EntryValueComparator(ContactManager contactmanager) {
        contactManager = contactmanager;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareByValue((Contact)obj, (Contact)obj1);
    }

    public int compareByValue(Contact contact, Contact contact1) {
        return contact.getUpdateTime() > contact1.getUpdateTime() ? 1
                : (contact.getUpdateTime() < contact1.getUpdateTime() ? -1 : 0);
    }
}
