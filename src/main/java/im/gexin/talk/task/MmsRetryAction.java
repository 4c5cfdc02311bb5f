package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;

/**
 * Sends an MMS whose upload failed again (cmd 26); when it cannot go (not synced, files gone) it
 * stays failed (UI 10).
 */
public class MmsRetryAction extends BaseTaskHandler {

    int conversationId;
    String phone;
    int messageId;

    /** The message is found by its chat and id; its mmsId is not needed for that. */
    public MmsRetryAction(GexinMainService service, int conversationId, String phone, int messageId, long mmsId) {
        super(service);
        this.conversationId = conversationId;
        this.phone = phone;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        Conversation conversation = service.findConversation(conversationId, phone);
        Contact message = conversation == null ? null : conversation.findOutgoingByType(messageId);
        if (message != null && message.getKind() == 2)
            service.resendMms(message);
        finish();
    }

    @Override
    public void cleanup() {
    }
}
