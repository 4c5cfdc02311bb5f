package im.gexin.talk.task;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Conversation;

/**
 * Marks a chat read (cmd 36): no unread messages, its notification is gone; UI 79 refreshes it.
 */
public class MarkReadAction extends BaseTaskHandler {

    int conversationId;
    Conversation conversation;

    public MarkReadAction(GexinMainService service, int conversationId) {
        super(service);
        this.conversationId = conversationId;
    }

    Conversation findConversation() {
        return service.conversationStore.getContactById(conversationId);
    }

    @Override
    public void run() {
        conversation = findConversation();
        if (conversation != null) {
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel("gxmsg" + conversation.getConversationId(), 79);
            if (conversation.getSortOrder() != 0) {
                conversation.setSortOrder(0);
                service.conversationStore.persistContact(conversation);
            }
        }
        finish();
    }

    @Override
    public void cleanup() {
        if (conversation != null) {
            Bundle b = new Bundle();
            b.putInt("cID", conversation.getConversationId());
            service.sendUiUpdate(79, b);
        }
    }
}
