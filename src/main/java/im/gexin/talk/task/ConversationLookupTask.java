package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

import im.gexin.talk.task2.MmsTextCodec;

/**
 * An sms: or smsto: intent for a number (cmd 19): its conversation, new when there is none, is
 * opened (UI 59 with its id); without a number the chats show (UI 60).
 */
public class ConversationLookupTask extends ConversationCommand {

    String phone;

    public ConversationLookupTask(GexinMainService service, String phone) {
        super(service, 59, 60);
        this.phone = MmsTextCodec.normalize(phone);
    }

    @Override
    public void run() {
        if (phone != null && phone.length() > 0) {
            conversation = service.conversationStore.getContactByPhone(phone);
            if (conversation == null) {
                conversation = service.newConversation(phone);
                service.conversationStore.persistContact(conversation);
            }
        }
        finish();
    }
}
