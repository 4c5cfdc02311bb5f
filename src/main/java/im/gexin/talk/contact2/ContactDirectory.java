/*
 * Abstract contact-lookup API backed by static state shared by every instance. getMainManager
 * lazily builds the single ContactManager, and getInstance wraps it in a SortedContactSearcher,
 * returning null until getMainManager has run. refreshIndex turns a SearchInfo array into a native
 * search index through SearchPy. search builds that index on first use from loadSearchInfos, then
 * runs the query and adds highlight markup to the matches. Because the index lives in static
 * fields, all callers query the same index.
 */
package im.gexin.talk.contact2;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.d.name.ContactNameResolver;

import java.util.List;

import tokeep.jni.SearchInfo;
import tokeep.jni.SearchPy;

public abstract class ContactDirectory
{

    /**
     * Handle of the current native index; -1 means none has been built yet, which makes search
     * build one before querying.
     */
    private static int searchHandle = -1;
    private static SearchPy searchPy;
    private static ContactManager mainSearcher;
    private static SearchInfo searchInfos[];
    private static SortedContactSearcher cachedSearcher;

    public static ContactDirectory getInstance()
    {
        if(cachedSearcher == null && mainSearcher != null)
        {
            cachedSearcher = new SortedContactSearcher(mainSearcher);
        }
        return cachedSearcher;
    }

    public static ContactManager getMainManager(GexinMainService service)
    {
        if(mainSearcher == null)
            mainSearcher = new ContactManager(service);
        return mainSearcher;
    }

    public static void refreshIndex(SearchInfo searchinfolist[])
    {
        if(searchinfolist == null)
            return;
        // Entries are copied and numbered by their position, so an input of three entries gets
        // index 0, 1 and 2, which getIndexes later hands to mapIds.
        searchInfos = new SearchInfo[searchinfolist.length];
        for(int i = 0; i < searchinfolist.length; i++)
        {
            searchInfos[i] = searchinfolist[i].copy();
            searchInfos[i].index = i;
        }

        SearchInfo asearchinfo[] = searchInfos;
        for(SearchInfo searchinfo: asearchinfo)
        {
            // Each name is replaced by the name ContactNameResolver gives for the entry's phone
            // number, on the results of copy() rather than on the caller's entries.
            searchinfo.name = ContactNameResolver.getInstance().getNameById(searchinfo.phoneNum);
        }

        if(searchInfos != null)
        {
            if(searchPy == null)
                searchPy = new SearchPy();
            // release the previous native index before building a new one
            if(searchHandle != -1)
                searchPy.dispose(searchHandle);
            searchHandle = searchPy.createIndex(searchInfos);
        }
    }

    public static SearchInfo[] search(String s, int ai[], ListKind listkind)
    {
        if(searchHandle == -1)
        {
            refreshIndex(getInstance().loadSearchInfos());
        }
        // A null filter array is passed with a length of 0.
        SearchInfo asearchinfo[] = searchPy.search(searchHandle, s, ai, 0, ai != null ? ai.length : 0, 0, 0);
        if(asearchinfo == null)
            return null;
        // Both highlight passes insert the same font tag prefix over the same full result range.
        searchPy.highlightByName(searchHandle, asearchinfo, 0, asearchinfo.length, s, "<font color=#D64206>");
        searchPy.highlightCommon(searchHandle, asearchinfo, 0, asearchinfo.length, s, "<font color=#D64206>");
        return asearchinfo;
    }

    public static SearchInfo[] getSearchInfos()
    {
        return searchInfos;
    }

    public static int[] getIndexes()
    {
        int ai[] = new int[searchInfos.length];
        int i = 0;
        for(SearchInfo searchinfo: searchInfos)
        {
            ai[i++] = searchinfo.index;
        }

        return searchPy.mapIds(searchHandle, ai);
    }

    public abstract Conversation getContactById(int i);

    public abstract Conversation getContactByKey(String s);

    public abstract Conversation getContactByPhone(String s);

    public abstract List getContacts();

    public abstract List getMembers(Conversation conversation);

    public abstract List getRecentContacts();

    public abstract SearchInfo[] loadSearchInfos();

    /**
     * Clears the shared manager and wrapper, so getInstance returns null until getMainManager runs
     * again; the native index and its handle are left as they are.
     */
    public void reset()
    {
        mainSearcher = null;
        cachedSearcher = null;
    }

    static
    {
        searchHandle = -1;
        searchPy = new SearchPy();
    }
}
