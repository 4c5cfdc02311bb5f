/*
 * Database task that looks up a contact by phone through the main service's conversation store and
 * reports the outcome to the UI as update 92. The bundle's value flag says whether a contact was
 * found, and cId carries its conversation id only when one was.
 */
package im.gexin.talk.contact2;

import android.content.Context;
import android.os.Bundle;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.d.db.DatabaseTask;

class QueryContactIdTask extends DatabaseTask {

    final ContactManager contactManager;
    final String phone;

    QueryContactIdTask(ContactManager contactmanager, Context context, String s) {
        super(context);
        contactManager = contactmanager;
        phone = s;
    }

    @Override
    public void execute() {
        Conversation conversation = contactManager.mainService.conversationStore.loadContactByPhone(db, cursor, phone);
        Bundle bundle = new Bundle();
        if(conversation != null)
        {
            bundle.putBoolean("value", true);
            bundle.putInt("cId", conversation.getConversationId());
        } else
        {
            bundle.putBoolean("value", false);
        }
        contactManager.mainService.sendUiUpdate(92, bundle);
    }
}
