package im.gexin.talk.task;

import android.app.NotificationManager;
import android.content.Context;

import com.gexin.im.GexinMainService;

/**
 * Marks a chat read (cmd 36): no unread messages, its notification is gone; UI 79 refreshes it.
 */
public class MarkReadAction extends ConversationCommand {

    int conversationId;
    /** The chat's number, to find it by when its id is not known (OpenChatAction). */
    String phone;

    public MarkReadAction(GexinMainService service, int conversationId) {
        this(service, conversationId, null);
    }

    MarkReadAction(GexinMainService service, int conversationId, String phone) {
        super(service, 79, -1);
        this.conversationId = conversationId;
        this.phone = phone;
    }

    @Override
    public void run() {
        conversation = service.findConversation(conversationId, phone);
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
}
