/*
 * Direction of a sync run, which steers how ContactSyncTask handles sessions and which texts it
 * shows.
 */
package im.gexin.talk.contacts;

public enum ContactSyncMode {
    uploadContacts,
    downloadContacts;

    public static ContactSyncMode[] getValues() {
        return ContactSyncMode.values().clone();
    }
}
