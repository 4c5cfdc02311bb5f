package im.gexin.talk.task;

import android.database.sqlite.SQLiteDatabase;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Conversation;

/**
 * Older history of a chat (cmd 11): the next page of its stored messages is loaded; UI 30 shows
 * them, UI 31 ends the loading.
 */
public class ConversationUpdateAction extends DatabaseCommand {

    int conversationId;
    Conversation conversation;
    int count;

    public ConversationUpdateAction(GexinMainService service, int conversationId) {
        super(service);
        this.conversationId = conversationId;
    }

    @Override
    public void run() {
        conversation = service.conversationStore.getContactById(conversationId);
        if (conversation == null) {
            finish();
            return;
        }
        submitLoad();
    }

    @Override
    void load(SQLiteDatabase db) {
        count = service.conversationStore.loadMessages(conversation, db, null);
    }

    @Override
    public void cleanup() {
        if (count > 0)
            service.sendUiUpdate(30, null);
        service.sendUiUpdate(31, null);
    }
}
