/*
 * ContactDirectory that forwards lookups to a delegate and sorts the lists it returns. Each list
 * is first copied into a new ArrayList, so the delegate's own lists are not reordered. getContacts
 * sorts newest first with ContactRankComparator and also stores a total in
 * BasicDataManager.retryCount. getRecentContacts sorts newest first with ContactOrderComparator.
 * getContactByPhone normalizes the number with MmsTextCodec before the delegate sees it.
 */
package im.gexin.talk.contact2;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.task2.MmsTextCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tokeep.jni.SearchInfo;

public class SortedContactSearcher extends ContactDirectory
{
    ContactDirectory delegate;

    SortedContactSearcher(ContactDirectory contactsearcher2)
    {
        delegate = contactsearcher2;
    }

    @Override
    public Conversation getContactById(int i)
    {
        return delegate.getContactById(i);
    }

    @Override
    public Conversation getContactByKey(String s)
    {
        return delegate.getContactByKey(s);
    }

    @Override
    public Conversation getContactByPhone(String s)
    {
        return delegate.getContactByPhone(MmsTextCodec.normalizeNumber(s));
    }

    @Override
    public List getContacts()
    {
        List list = new ArrayList(delegate.getContacts());
        Collections.sort(list, new ContactRankComparator(this));
        // total of all positive sort-order values
        BasicDataManager.retryCount = 0;
        Iterator iterator = list.iterator();
        // Example: sort orders 2, 0 and 5 leave the total at 7, since zero and negative values are
        // skipped.
        do
        {
            if(!iterator.hasNext())
                break;
            Conversation conversation2 = (Conversation)iterator.next();
            if(conversation2.getSortOrder() > 0)
                BasicDataManager.retryCount = BasicDataManager.retryCount + conversation2.getSortOrder();
        } while(true);
        return list;
    }

    @Override
    public List getMembers(Conversation conversation)
    {
        return delegate.getMembers(conversation);
    }

    @Override
    public List getRecentContacts()
    {
        List list = new ArrayList(delegate.getRecentContacts());
        Collections.sort(list, new ContactOrderComparator(this));
        return list;
    }

    @Override
    public SearchInfo[] loadSearchInfos()
    {
        return delegate.loadSearchInfos();
    }
}
