package im.gexin.talk.task;

import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.task2.MmsTextCodec;

/**
 * Sends an MMS whose upload failed again (cmd 26); when it cannot go (not synced, files gone) it
 * stays failed (UI 10).
 */
public class MmsRetryAction extends BaseTaskHandler {

    int conversationId;
    String phone;
    int messageId;
    long mmsId;

    public MmsRetryAction(GexinMainService service, int conversationId, String phone, int messageId, long mmsId) {
        super(service);
        this.conversationId = conversationId;
        this.phone = phone;
        this.messageId = messageId;
        this.mmsId = mmsId;
    }

    @Override
    public void run() {
        Conversation conversation = service.conversationStore.getContactById(conversationId);
        if (conversation == null && phone != null)
            conversation = service.conversationStore.getContactByPhone(MmsTextCodec.normalize(phone));
        Contact message = conversation == null ? null : conversation.findOutgoingByType(messageId);
        if (message != null && message.getKind() == 2) {
            if (service.dispatchMessage(message, true)) {
                service.messageManager.notifyMessage(message);
            } else {
                message.setType(7);
                service.messageManager.notifyMessage(message);
                Bundle b = new Bundle();
                b.putInt("msgID", message.getSubType());
                b.putInt("cID", message.getSource());
                service.sendUiUpdate(10, b);
            }
        }
        finish();
    }

    @Override
    public void cleanup() {
    }
}
