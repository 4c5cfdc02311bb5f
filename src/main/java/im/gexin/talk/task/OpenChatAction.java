package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

/**
 * A chat was opened (cmd 9): it is marked read, found by its id or else by its number
 * (checkOnline and openNum ask for nothing more here).
 */
public class OpenChatAction extends MarkReadAction {

    public OpenChatAction(GexinMainService service, int conversationId, String phone, boolean checkOnline, int openNum) {
        super(service, conversationId, phone);
    }
}
