package im.gexin.talk.task;

import android.net.Uri;

import com.gexin.im.GexinMainService;

/**
 * A content: intent of a message thread (cmd 20, the path ends in the thread id): the conversation
 * of that thread opens (UI 61 with its id), else the chats show (UI 62).
 */
public class ConversationOpenTask extends ConversationCommand {

    String path;

    public ConversationOpenTask(GexinMainService service, String path) {
        super(service, 61, 62);
        this.path = path;
    }

    @Override
    public void run() {
        String last = path == null ? null : Uri.parse(path).getLastPathSegment();
        if (last != null && last.matches("\\d+"))
            conversation = service.conversationStore.getContactByDbId(Integer.parseInt(last));
        finish();
    }
}
