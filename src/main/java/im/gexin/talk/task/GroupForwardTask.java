package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;

/**
 * Forwards the text of a message (cmd 40) to other numbers: one number as a single text
 * (SmsSendTask), several as a group text (GroupSmsTask).
 */
public class GroupForwardTask extends BaseTaskHandler {

    int conversationId;
    int messageId;
    String[] phones;
    String phone;
    boolean childMsgID;

    public GroupForwardTask(GexinMainService service, int conversationId, int messageId, String[] phones, String phone, boolean childMsgID) {
        super(service);
        this.conversationId = conversationId;
        this.messageId = messageId;
        this.phones = phones;
        this.phone = phone;
        this.childMsgID = childMsgID;
    }

    @Override
    public void run() {
        Conversation conversation = service.conversationStore.getContactById(conversationId);
        Contact message = null;
        if (conversation != null) {
            message = conversation.findOutgoingByType(messageId);
            if (message == null)
                message = conversation.findIncomingByType(messageId);
        }
        if (message != null) {
            String text = message.getKind() == 2 ? message.getPreview() : message.getUuid();
            BaseTaskHandler send = null;
            if (phones != null && phones.length > 1)
                send = new GroupSmsTask(service, -1, phones, text);
            else if (phones != null && phones.length == 1)
                send = new SmsSendTask(service, -1, phones[0], text, -1);
            else if (phone != null)
                send = new SmsSendTask(service, -1, phone, text, -1);
            if (send != null) {
                service.handlers.offer(send);
                send.execute();
            }
        }
        finish();
    }

    @Override
    public void cleanup() {
    }
}
