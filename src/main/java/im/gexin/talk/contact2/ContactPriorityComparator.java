/*
 * Orders Conversation objects newest first by last time: times 9 and 5 give -1, putting the 9
 * ahead, times 5 and 9 give 1, and equal times give 0.
 */
package im.gexin.talk.contact2;

import im.gexin.talk.contact.Conversation;

import java.util.Comparator;

class ContactPriorityComparator implements Comparator {

    final ContactManager contactManager;

    ContactPriorityComparator(ContactManager contactmanager) {
        contactManager = contactmanager;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareByRank((Conversation)obj, (Conversation)obj1);
    }

    public int compareByRank(Conversation conversation, Conversation conversation1) {
        return conversation.getLastTime() < conversation1.getLastTime() ? 1
                : (conversation.getLastTime() > conversation1.getLastTime() ? -1 : 0);
    }
}
