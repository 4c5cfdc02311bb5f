package im.gexin.talk.task;

import android.os.Bundle;

import com.gexin.im.GexinMainService;
import com.gexin.protocol.AckMessage2;
import com.gexin.protocol.PongMessage;
import com.gexin.protocol.RichMessage;
import com.gexin.protocol.TimestampMessage;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.net.HttpTask;
import im.gexin.talk.protocol.stream.StreamRequest;
import im.gexin.talk.task2.MessageTask;
import im.gexin.talk.task2.MmsTextCodec;
import im.gexin.talk.task2.TypedTask;

import java.util.Iterator;

import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;
import tina.core.task.schedule.TaskValidator;

/**
 * The handler of the connection to the messaging server (GexinMainService.getIoHandler()):
 * <ul>
 * <li>TimestampMessage answers the pair: the session is synced, its id is sessionLast;</li>
 * <li>AckMessage2 acknowledges a published text (seqId = its message id): the text is sent;</li>
 * <li>RichMessage is a text from another user (text = the sender's number, payload = the text):
 * it is stored in the sender's conversation, loaded from the database first when it is not in
 * memory (MessageSendTask, MessageTask);</li>
 * <li>PongMessage answers a ping;</li>
 * <li>TypedTask (no connection could be made) tries again later (ConnectionCheckTask).</li>
 * <li>StreamRequest: the files of an MMS are up on the server (HttpTask): it is sent (UI 8);
 * when the upload fails it waits to go up again (error code 13, see SendTimeoutTask).</li>
 * </ul>
 */
public class MessageTaskHandler implements TaskValidator {

    final GexinMainService service;

    public MessageTaskHandler(GexinMainService service) {
        this.service = service;
    }

    /** Pairs again in 30 s if the pair just sent gets no answer. */
    public void watchPair() {
        service.ioService.submit(new HeartbeatTask(this, 30 * 1000L), false, true);
    }

    @Override
    public boolean isRunnable() {
        return true;
    }

    @Override
    public long getPriority() {
        return 2;
    }

    @Override
    public boolean checkTask(Task task, TaskService source) {
        if (!(task instanceof HttpTask) || !(((HttpTask) task).task instanceof StreamRequest))
            return true;
        uploaded((StreamRequest) ((HttpTask) task).task, false);
        return false;
    }

    @Override
    public boolean checkSession(TaskSession session, TaskService source) {
        if (session instanceof TimestampMessage) {
            paired(((TimestampMessage) session).timestamp);
        } else if (session instanceof AckMessage2) {
            acknowledged(((AckMessage2) session).seqId);
        } else if (session instanceof RichMessage) {
            received((RichMessage) session);
        } else if (session instanceof MessageTask) {
            MessageTask task = (MessageTask) session;
            Conversation conversation = task.info;
            if (conversation == null) {
                conversation = service.conversationStore.getContactByPhone(task.phone);
            }
            if (conversation == null) {
                conversation = new Conversation(BasicDataManager.nextContactId(), task.phone);
                if (service.dbHelper.contains(task.phone))
                    conversation.addFlag(7);
                conversation.setSortOrder(0);
                service.conversationStore.addContact(conversation);
            }
            store(conversation, task.message);
        } else if (session instanceof StreamRequest) {
            uploaded((StreamRequest) session, ((StreamRequest) session).success);
        } else if (session instanceof TypedTask) {
            service.retryCount++;
            // 10 s after the first failure, up to 5 minutes apart
            long delay = Math.min(service.retryCount * 10 * 1000L, 5 * 60 * 1000L);
            service.ioService.submit(new ConnectionCheckTask(this, delay), false, true);
        } else if (!(session instanceof PongMessage)) {
            return true;
        }
        return false;
    }

    private void paired(long sessionId) {
        BasicDataManager.isSynced = true;
        BasicDataManager.sessionLast = sessionId;
        BasicDataManager.loggedOut = false;
        service.dataStore.saveConfig(1, null, String.valueOf(sessionId));
        service.retryCount = 0;
        service.ioService.submit(new ConnectedNotifyTask(this, 0), false, true);
    }

    private void uploaded(StreamRequest request, boolean success) {
        Contact message = request.session;
        if (message == null)
            return;
        if (!success) {
            message.setErrorCode((byte) 13);
            service.messageManager.notifyMessage(message);
            return;
        }
        message.setType(2);
        service.messageManager.notifyMessage(message);
        Bundle b = new Bundle();
        b.putInt("msgID", message.getSubType());
        b.putInt("cID", message.getSource());
        b.putBoolean("isMMS", true);
        service.sendUiUpdate(8, b);
    }

    private void acknowledged(int seqId) {
        Contact message = null;
        for (Iterator i = service.conversationStore.getContacts().iterator(); message == null && i.hasNext();) {
            for (Iterator j = ((Conversation) i.next()).getOutgoing().iterator(); j.hasNext();) {
                Contact m = (Contact) j.next();
                // the seqId carries the low 16 bits of the message id
                if ((m.getSubType() & 0xFFFF) == seqId && m.getType() == 4) {
                    message = m;
                    break;
                }
            }
        }
        if (message == null)
            return;
        message.setType(2);
        service.messageManager.notifyMessage(message);
        Bundle b = new Bundle();
        b.putInt("msgID", message.getSubType());
        b.putInt("cID", message.getSource());
        b.putBoolean("isMMS", message.getKind() == 2);
        service.sendUiUpdate(8, b);
    }

    private void received(RichMessage rich) {
        Contact message = new Contact();
        String phone = MmsTextCodec.normalize(rich.text);
        message.setAddress(phone);
        message.setUpdateTime(rich.timestamp > 0 ? rich.timestamp : System.currentTimeMillis());
        message.setUuid(rich.payload instanceof String ? (String) rich.payload : "");
        message.setNumber(rich.seqId);
        message.setType(3);
        message.setSubType(BasicDataManager.nextMessageId());
        Conversation conversation = service.conversationStore.getContactByPhone(phone);
        if (conversation != null) {
            store(conversation, message);
        } else {
            service.ioService.submit(new MessageSendTask(this, service, new MessageTask(phone, message)), false, true);
        }
    }

    /** Adds a received message to its conversation, writes both and tells the pages. */
    private void store(Conversation conversation, Contact message) {
        conversation.addIncoming(message);
        message.setSource(conversation.getConversationId());
        conversation.setSortOrder(conversation.getSortOrder() + 1);
        message.setPendingStatus(service.messageManager.addMessage(message, true));
        if (conversation.getPriority() == -1)
            conversation.setPriority(service.messageManager.getThreadId(message.getPendingStatus()));
        service.messageManager.notifyMessage(message);
        service.conversationStore.persistContact(conversation);
        if (!conversation.hasFlagBit(7))
            service.showMessageNotification(message, conversation.getSortOrder(), BasicDataManager.interceptSMS == 2);
    }
}
