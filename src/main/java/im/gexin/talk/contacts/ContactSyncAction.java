/*
 * Names the actions a sync can be started with; startSync acts only on upload.
 */
package im.gexin.talk.contacts;

public enum ContactSyncAction {
    upload,
    download,
    upMyCard,
    downMyCard,
    syncMyCard;

    public static ContactSyncAction[] getValues() {
        return ContactSyncAction.values().clone();
    }
}
