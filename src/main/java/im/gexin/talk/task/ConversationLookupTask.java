package im.gexin.talk.task;

import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.task2.MmsTextCodec;

/**
 * An sms: or smsto: intent for a number (cmd 19): its conversation, new when there is none, is
 * opened (UI 59 with its id); without a number the chats show (UI 60).
 */
public class ConversationLookupTask extends BaseTaskHandler {

    String phone;
    Conversation conversation;

    public ConversationLookupTask(GexinMainService service, String phone) {
        super(service);
        this.phone = MmsTextCodec.normalize(phone);
    }

    @Override
    public void run() {
        if (phone != null && phone.length() > 0) {
            conversation = service.conversationStore.getContactByPhone(phone);
            if (conversation == null) {
                conversation = new Conversation(BasicDataManager.nextContactId(), phone);
                if (service.dbHelper.contains(phone))
                    conversation.addFlag(7);
                conversation.setSortOrder(0);
                service.conversationStore.addContact(conversation);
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
            service.sendUiUpdate(59, b);
        } else {
            service.sendUiUpdate(60, null);
        }
    }
}
