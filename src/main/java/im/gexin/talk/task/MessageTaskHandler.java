package im.gexin.talk.task;

import android.content.ContentValues;
import android.os.Bundle;

import com.gexin.im.GexinMainService;
import com.gexin.protocol.PublishAckMessage;
import com.gexin.protocol.ExtMessage;
import com.gexin.protocol.PongMessage;
import com.gexin.protocol.RichMessage;
import com.gexin.protocol.TimestampMessage;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.VCard;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.MmsManager;
import im.gexin.talk.contact2.UserProfileStore;
import im.gexin.talk.d.c.setting.AppUidCheckResponse;
import im.gexin.talk.d.name.MessageCache;
import im.gexin.talk.d.net.HttpTask;
import im.gexin.talk.protocol.cell.CellPacket;
import im.gexin.talk.protocol.cell.StatusPacket;
import im.gexin.talk.protocol.login.LoginRequest;
import im.gexin.talk.protocol.profile.ProfileResponse;
import im.gexin.talk.protocol.stream.StreamRequest;
import im.gexin.talk.task2.MessageTask;
import im.gexin.talk.task2.MmsTextCodec;
import im.gexin.talk.task2.TypedTask;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;
import tina.core.task.schedule.TaskValidator;

/**
 * The handler of the connection to the messaging server (GexinMainService.getIoHandler()):
 * <ul>
 * <li>TimestampMessage answers the pair: the session is synced, its id is sessionLast;</li>
 * <li>PublishAckMessage acknowledges a published text (seqId = its message id): the text is sent; a
 * recipient's row of a group text also counts in its summary;</li>
 * <li>RichMessage is a text from another user (text = the sender's number, payload = the text):
 * it is stored in the sender's conversation, loaded from the database first when it is not in
 * memory (MessageSendTask, MessageTask);</li>
 * <li>ExtMessage is a notice (text = the sender's number, payload = JSON): "sendmms_begin", another
 * user started an MMS (MmsSendTask): it shows in the sender's chat as being recorded until its
 * files come, or for a minute (MessageCache's pending ones, MessageDeleteTask); "pushmms", its files
 * are up: they are fetched (getmms, LoginRequest) and it is stored as a received text is. Without
 * an action it is a send request of the server in GroupSmsTask's form.</li>
 * <li>PongMessage answers a ping;</li>
 * <li>TypedTask (no connection could be made) tries again later (ConnectionCheckTask).</li>
 * <li>StreamRequest: the files of an MMS are up on the server (HttpTask): it is sent (UI 8);
 * when the upload fails it waits to go up again (error code 13, see SendTimeoutTask).</li>
 * <li>ProfileResponse (asked for after a pair while no name is set): the name kept on the server
 * is taken (UI 75), or the first-run name dialog opens (UI 76).</li>
 * <li>CellPacket: an online card is in; it is merged into the stored card of its number and the
 * card page opens on it (UI 86). StatusPacket: my card is up; the server's times are applied.</li>
 * <li>AppUidCheckResponse: the Taobao account is bound (config 16); the settings show it (UI 58).</li>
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
        if (task instanceof HttpTask && ((HttpTask) task).task instanceof CellPacket) {
            cardLoaded((CellPacket) ((HttpTask) task).task);
            return false;
        }
        if (!(task instanceof HttpTask) || !(((HttpTask) task).task instanceof StreamRequest))
            return true;
        uploaded((StreamRequest) ((HttpTask) task).task, false);
        return false;
    }

    @Override
    public boolean checkSession(TaskSession session, TaskService source) {
        if (session instanceof TimestampMessage) {
            paired(((TimestampMessage) session).timestamp);
        } else if (session instanceof PublishAckMessage) {
            acknowledged(((PublishAckMessage) session).seqId);
        } else if (session instanceof RichMessage) {
            received((RichMessage) session);
        } else if (session instanceof ExtMessage) {
            notice((ExtMessage) session);
        } else if (session instanceof LoginRequest) {
            LoginRequest load = (LoginRequest) session;
            if (load.success) {
                MessageCache.getInstance().takePending(load.contact.getNumber());
                MmsManager.getInstance().addToCache(load.result);
                load.contact.setErrorCode((byte) 3);
                deliver(load.contact.getAddress(), load.contact);
            }
        } else if (session instanceof MessageTask) {
            MessageTask task = (MessageTask) session;
            Conversation conversation = task.info;
            if (conversation == null) {
                conversation = service.conversationStore.getContactByPhone(task.phone);
            }
            if (conversation == null) {
                conversation = service.newConversation(task.phone);
            }
            store(conversation, task.message);
        } else if (session instanceof StreamRequest) {
            uploaded((StreamRequest) session, ((StreamRequest) session).success);
        } else if (session instanceof ProfileResponse) {
            String name = ((ProfileResponse) session).value;
            if (name != null) {
                service.dataStore.setGeName(name);
                service.sendUiUpdate(75, null);
            } else {
                service.sendUiUpdate(76, null);
            }
        } else if (session instanceof CellPacket) {
            cardLoaded((CellPacket) session);
        } else if (session instanceof StatusPacket) {
            cardUploaded((StatusPacket) session);
        } else if (session instanceof AppUidCheckResponse) {
            if (((AppUidCheckResponse) session).found) {
                BasicDataManager.bindQq = true;
                service.dataStore.saveConfig(16, "bindQq", "true");
                service.sendUiUpdate(58, null);
            }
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
        if (BasicDataManager.geName == null)
            service.ioService.submit(new HttpTask(new ProfileResponse(BasicDataManager.getProfileUrl())), false, true);
    }

    /** The card of cellId, as the server has it, goes into its stored card; its page is told. */
    private void cardLoaded(CellPacket card) {
        if (card.success)
            UserProfileStore.getInstance().mergeProfile(card.listener, card.cellId, card.response);
        if (!card.silent) {
            Bundle b = new Bundle();
            b.putString("phone", card.cellId);
            service.sendUiUpdate(86, b);
        }
    }

    /** My card is on the server: the modify and photo times it gave are my card's now. */
    private void cardUploaded(StatusPacket upload) {
        if (!upload.success)
            return;
        VCard profile = UserProfileStore.getInstance().getProfile();
        if (upload.secondValue > 0) {
            profile.modifyTime = BasicDataManager.messageSyncTime = upload.secondValue;
            service.dataStore.saveConfig(33, null, String.valueOf(upload.secondValue));
        }
        if (upload.firstValue > 0) {
            profile.photoTime = BasicDataManager.contactSyncTime = upload.firstValue;
            service.dataStore.saveConfig(32, null, String.valueOf(upload.firstValue));
        }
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
        sent(message, true);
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
        if (message != null && message.getKind() == 4)
            reached(message);
        if (message != null)
            sent(message, message.getKind() == 2);
    }

    /**
     * A recipient's row of a group text reached the server: its summary (the row's record count
     * holds the summary's id) counts one more, saved, and is sent once all are counted, as the
     * loader settles it.
     */
    private void reached(Contact row) {
        Conversation group = service.conversationStore.getContactById(row.getSource());
        Contact summary = group == null ? null : group.findOutgoingByType(row.getRecordCount());
        if (summary == null)
            return;
        summary.incrementRecordCount();
        if (summary.getRecordCount() == group.getParticipantCount())
            summary.setType(2);
        service.messageManager.notifyMessage(summary);
    }

    /**
     * The message reached the server: it is sent (UI 8). A text is then a Gexin message (kind 0,
     * subject "1000000" in the phone's SMS, as insertSms writes it), not a device SMS.
     */
    private void sent(Contact message, boolean mms) {
        message.setType(2);
        if (message.getKind() == 1) {
            message.setKind((byte) 0);
            ContentValues subject = new ContentValues();
            subject.put("subject", String.valueOf(1000000));
            service.messageManager.updateSms(message.getPendingStatus(), subject);
        }
        service.messageManager.notifyMessage(message);
        Bundle b = GexinMainService.messageExtras(message);
        b.putBoolean("isMMS", mms);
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
        deliver(phone, message);
    }

    /** A received message goes into the conversation of phone, loaded first when not in memory. */
    private void deliver(String phone, Contact message) {
        message.setSubType(BasicDataManager.nextMessageId());
        Conversation conversation = service.conversationStore.getContactByPhone(phone);
        if (conversation != null) {
            store(conversation, message);
        } else {
            service.ioService.submit(new MessageSendTask(this, service, new MessageTask(phone, message)), false, true);
        }
    }

    private void notice(ExtMessage notice) {
        String phone = MmsTextCodec.normalize(notice.text);
        try {
            JSONObject o = new JSONObject(String.valueOf(notice.payload));
            String action = o.optString("action");
            if ("sendmms_begin".equals(action)) {
                pendingMms(phone, o.getLong("mmsid"));
            } else if ("pushmms".equals(action)) {
                Contact message = pendingMms(phone, o.getLong("mmsid"));
                service.ioService.submit(new HttpTask(new LoginRequest(BasicDataManager.getMmsUrl(message.getNumber()), message, null)), false, true);
            } else {
                GroupSmsTask send = new GroupSmsTask(service, o.toString());
                service.handlers.offer(send);
                send.execute();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * The received MMS of this id, pending until its files are in: at its first notice it joins
     * the sender's chat if that is loaded (without a sub type it shows as being recorded), and is
     * deleted in a minute unless its files came.
     */
    private Contact pendingMms(String phone, long mmsId) {
        Contact message = MessageCache.getInstance().takePending(mmsId);
        if (message == null) {
            message = new Contact();
            message.setAddress(phone);
            message.setUpdateTime(System.currentTimeMillis());
            message.setKind((byte) 2);
            message.setNumber(mmsId);
            message.setType(3);
            Conversation conversation = service.conversationStore.getContactByPhone(phone);
            if (conversation != null) {
                conversation.addIncoming(message);
                message.setSource(conversation.getConversationId());
                Bundle b = new Bundle();
                b.putInt("cID", conversation.getConversationId());
                service.sendUiUpdate(6, b);
            }
            service.ioService.submit(new MessageDeleteTask(this, 60 * 1000L, mmsId), false, true);
        }
        MessageCache.getInstance().putReceived(message, false);
        return message;
    }

    /**
     * Adds a received message to its conversation (an MMS is in since its first notice; it goes
     * into the phone's MMS store too), writes both and tells the pages.
     */
    private void store(Conversation conversation, Contact message) {
        if (!conversation.getIncoming().contains(message))
            conversation.addIncoming(message);
        message.setSource(conversation.getConversationId());
        conversation.setSortOrder(conversation.getSortOrder() + 1);
        message.setPendingStatus(service.messageManager.addMessage(message, true));
        if (message.getKind() == 2)
            MmsManager.getInstance().saveMessage(message.fetchTask(), message, conversation, message.getSignature());
        if (conversation.getPriority() == -1)
            conversation.setPriority(service.messageManager.getThreadId(message.getPendingStatus()));
        service.messageManager.notifyMessage(message);
        service.conversationStore.persistContact(conversation);
        if (!conversation.hasFlagBit(7))
            service.showMessageNotification(message, conversation.getSortOrder(), BasicDataManager.interceptSMS == 2);
    }
}
