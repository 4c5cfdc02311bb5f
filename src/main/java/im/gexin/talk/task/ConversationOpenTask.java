package im.gexin.talk.task;

import android.net.Uri;
import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Conversation;

import java.util.Iterator;

/**
 * A content: intent of a message thread (cmd 20, the path ends in the thread id): the conversation
 * of that thread opens (UI 61 with its id), else the chats show (UI 62).
 */
public class ConversationOpenTask extends BaseTaskHandler {

    String path;
    Conversation conversation;

    public ConversationOpenTask(GexinMainService service, String path) {
        super(service);
        this.path = path;
    }

    @Override
    public void run() {
        String last = path == null ? null : Uri.parse(path).getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            int threadId = Integer.parseInt(last);
            for (Iterator i = service.conversationStore.getContacts().iterator(); conversation == null && i.hasNext();) {
                Conversation c = (Conversation) i.next();
                if (c.getPriority() == threadId)
                    conversation = c;
            }
        }
        finish();
    }

    @Override
    public void cleanup() {
        if (conversation != null) {
            Bundle b = new Bundle();
            b.putInt("cID", conversation.getConversationId());
            service.sendUiUpdate(61, b);
        } else {
            service.sendUiUpdate(62, null);
        }
    }
}
