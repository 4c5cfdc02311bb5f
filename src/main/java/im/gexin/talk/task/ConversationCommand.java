package im.gexin.talk.task;

import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Conversation;

/**
 * A command about one chat: run finds it (conversation, null when there is none); cleanup tells
 * the pages its id ("cID") on UI found, or UI notFound when there was none (-1: nothing).
 */
abstract class ConversationCommand extends BaseTaskHandler {

    final int found;
    final int notFound;
    Conversation conversation;

    ConversationCommand(GexinMainService service, int found, int notFound) {
        super(service);
        this.found = found;
        this.notFound = notFound;
    }

    @Override
    public void cleanup() {
        if (conversation != null) {
            Bundle b = new Bundle();
            b.putInt("cID", conversation.getConversationId());
            service.sendUiUpdate(found, b);
        } else if (notFound >= 0) {
            service.sendUiUpdate(notFound, null);
        }
    }
}
