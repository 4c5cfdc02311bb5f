package im.gexin.talk.task;

import com.gexin.im.GexinMainService;
import com.gexin.protocol.BasicMessage;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ServerConfig;
import im.gexin.talk.task2.StatusTask;
import im.gexin.talk.task3.SendTask;

/**
 * Sends a failed message again (cmd 15): an MMS goes up again, a text through the server when
 * synced, else as a device SMS (task3.SendTask, behind the confirm or permission gate).
 */
public class MessageResendTask extends BaseTaskHandler {

    int conversationId;
    int messageId;

    public MessageResendTask(GexinMainService service, int conversationId, int messageId) {
        super(service);
        this.conversationId = conversationId;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        Conversation conversation = service.conversationStore.getContactById(conversationId);
        Contact message = conversation == null ? null : conversation.findOutgoingByType(messageId);
        if (message != null && message.getKind() == 2) {
            service.resendMms(message);
        } else if (message != null) {
            message.setType(4);
            if (BasicDataManager.isSynced) {
                BasicMessage msg = new BasicMessage();
                msg.messageId = message.getSubType();
                msg.flags = 128;
                msg.timestamp = message.getUpdateTime();
                msg.topic = message.getAddress();
                msg.payload = message.getUuid();
                service.ioService.publishWithCallback(ServerConfig.serverUrl, 3, GexinMainService.getIoHandler(), msg, false, 30, new StatusTask(service));
                service.sendUiUpdate(7, GexinMainService.messageExtras(message));
            } else {
                service.submitTask(new SendTask(0, message, service));
            }
            service.messageManager.notifyMessage(message);
        }
        finish();
    }

    @Override
    public void cleanup() {
    }
}
