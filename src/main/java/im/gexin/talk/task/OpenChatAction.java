package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.task2.MmsTextCodec;

/**
 * A chat was opened (cmd 9): it is marked read, found by its id or else by its number.
 */
public class OpenChatAction extends MarkReadAction {

    String phone;
    boolean checkOnline;
    int openNum;

    public OpenChatAction(GexinMainService service, int conversationId, String phone, boolean checkOnline, int openNum) {
        super(service, conversationId);
        this.phone = phone;
        this.checkOnline = checkOnline;
        this.openNum = openNum;
    }

    @Override
    Conversation findConversation() {
        Conversation c = super.findConversation();
        if (c == null && phone != null)
            c = service.conversationStore.getContactByPhone(MmsTextCodec.normalize(phone));
        return c;
    }
}
