/*
 * Process-wide registry of keys; init creates it and getInstance returns null until init has run.
 * Adding a key stores it in an in-memory set and sets its type in the service's conversation
 * store, by contact id in addKey or by key in addEntryAndRefresh, which can also queue a
 * ContactSyncTask on IoService. addIfSupported adds with type 2 only when the key is new and
 * AvatarLoader knows the contact. removeKey only touches the set, never the store.
 */
package im.gexin.talk.contact2;

import android.content.Context;

import com.gexin.im.GexinMainService;
import com.gexin.task.ContactSyncTask;

import java.util.HashSet;
import java.util.Set;

import tina.core.contact.AvatarLoader;
import tina.core.io.IoService;

public class ContactRegistry
{

    private static ContactRegistry instance;
    private GexinMainService service;
    private Set cachedKeys;

    private ContactRegistry(GexinMainService gexinmainservice)
    {
        cachedKeys = new HashSet();
        service = gexinmainservice;
    }

    public static ContactRegistry getInstance()
    {
        return instance;
    }

    public static ContactRegistry init(GexinMainService gexinmainservice)
    {
        // A later init with a different service keeps the first instance and its service; only
        // reset lets a new one be built.
        if(instance == null)
            instance = new ContactRegistry(gexinmainservice);
        return instance;
    }

    public void addKey(String s)
    {
        if(s != null)
        {
            cachedKeys.add(s);
            // The type is written by the contact id found for this phone, unlike
            // addEntryAndRefresh, which updates by key, and no sync is queued here.
            int i = service.conversationStore.getContactIdByPhone(s);
            service.conversationStore.updateType(i, 2);
        }
    }

    public boolean isSupported(Context context, String jid)
    {
        return AvatarLoader.getInstance().hasContact(context, jid);
    }

    boolean addEntryWithType(String s, int i)
    {
        return addEntryAndRefresh(s, i, true);
    }

    /**
     * Null keys are ignored; the returned value is false on every path.
     */
    boolean addEntryAndRefresh(String s, int i, boolean flag)
    {
        if(s != null)
        {
            cachedKeys.add(s);
            service.conversationStore.updateTypeByKey(s, i);
            if(flag)
                scheduleSync();
        }
        return false;
    }

    public boolean addEntryDefault(String s, boolean flag)
    {
        return addEntryAndRefresh(s, 2, flag);
    }

    public void scheduleSync()
    {
        IoService.getInstance().submit(new ContactSyncTask(service), false);
    }

    public boolean removeKey(String s)
    {
        if(s == null)
        {
            return false;
        } else
        {
            cachedKeys.remove(s);
            return true;
        }
    }

    /**
     * The next init builds a fresh registry with an empty key set.
     */
    public void reset()
    {
        instance = null;
    }

    public boolean addIfSupported(String s)
    {
        if(!containsKey(s) && isSupported(service, s))
        {
            addEntryWithType(s, 2);
            return true;
        } else
        {
            return false;
        }
    }

    public boolean containsKey(String s)
    {
        return cachedKeys.contains(s);
    }
}
