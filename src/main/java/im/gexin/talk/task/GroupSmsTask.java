/*
 * Sends one text to many recipients as one outgoing message per participant plus a summary message
 * for the group conversation. run resolves the conversation by id or by the joined-address key
 * and, when neither is cached, submits GroupInsertTask to load it; onEvent and onTaskFailed then
 * call sendGroupMessage whatever the load produced, treating a failed load as no conversation.
 * sendGroupMessage builds the messages, stores their rows through GroupMessageInsertTask, notifies
 * the UI, and either publishes them over the network or submits SendMessageTasks. The JSON
 * constructor also supplies per-recipient parameters that fill "#$#" placeholders in the text.
 */
package im.gexin.talk.task;

import android.content.ContentValues;
import android.os.Bundle;

import com.gexin.im.GexinMainService;
import com.gexin.protocol.BasicMessage;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.Recipient;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.SmsMessageStore;
import im.gexin.talk.task2.MmsTextCodec;
import im.gexin.talk.task2.StatusTask;
import im.gexin.talk.d.db.CommandTask;
import im.gexin.talk.d.db.DatabaseTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tina.core.message.SendMessageTask;
import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;

public class GroupSmsTask extends BaseTaskHandler {

    int conversationId;
    String text;
    String[] recipients;
    CommandTask queryTask;
    DatabaseTask insertTask;
    /**
     * Set only in run when no conversation is found by id; sendGroupMessage uses it as the key of
     * a newly created conversation and as the summary's address.
     */
    String groupKey;
    Conversation conversation;
    Contact summaryMessage;
    /**
     * Indexed like recipients; a row stays null when that recipient has no "p" array or an empty
     * one.
     */
    String[][] paramsPerRecipient;
    /**
     * Becomes true as soon as any recipient carries at least one parameter.
     */
    boolean hasParams;

    public GroupSmsTask(GexinMainService service, int conversationId, String[] addresses, String text) {
        super(service);
        this.conversationId = conversationId;
        this.recipients = addresses;
        this.text = text;
    }

    public GroupSmsTask(GexinMainService service, String text) throws JSONException {
        super(service);
        parseRequest(text);
    }

    // Replaces each "#$#" placeholder in order with the next parameter; surplus placeholders are dropped.
    private String fillTemplate(String template, String[] params) {
        char[] c;
        StringBuilder s;
        if (params != null) {
            int index = template.indexOf("#$#", 0);
            if (index != -1) {
                c = template.toCharArray();
                int paramNumber = params.length;
                int paramIndex = 0;
                int start = 0;
                s = new StringBuilder();
                // Example: "Hi #$#, code #$#" with params {"Ann"} finds "#$#" at 3, appends "Hi "
                // and "Ann", resumes at 6, finds the next at 13, appends ", code " with no
                // parameter left, resumes at 16, which is the length, giving "Hi Ann, code ".
                do {
                    s.append(c, start, index - start);
                    if (paramIndex < paramNumber) {
                        s.append(params[paramIndex++]);
                    }
                    start = index + "#$#".length();
                    index = template.indexOf("#$#", start);
                } while (index != -1);
                s.append(c, start, template.length() - start);
                template = s.toString();
            }
        }
        return template;
    }

    /**
     * Expects {"sms": text, "to": [{"c": address, "p": [params]}]}; a missing "sms" or "c" throws
     * JSONException, while a missing or empty "to" leaves recipients null, so run finishes without
     * sending.
     */
    private void parseRequest(String content) throws JSONException {
        JSONObject o = new JSONObject(content);
        text = o.getString("sms");
        JSONArray recipients = o.optJSONArray("to");
        String address;
        if (recipients != null) {
            int recipientNumber = recipients.length();
            if (recipientNumber > 0) {
                paramsPerRecipient = new String[recipientNumber][];
                this.recipients = new String[recipientNumber];
                for (int i = 0; i < recipientNumber; i++) {
                    System.out.println();
                    JSONObject recipient = recipients.getJSONObject(i);
                    address = recipient.getString("c");
                    this.recipients[i] = address;
                    JSONArray params = recipient.optJSONArray("p");
                    if (params != null) {
                        int paramNumber = params.length();
                        if (paramNumber > 0) {
                            paramsPerRecipient[i] = new String[paramNumber];
                            for (int j = 0; j < params.length(); j++) {
                                hasParams = true;
                                String param = params.getString(j);
                                paramsPerRecipient[i][j] = param;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The empty flag picks the route: true publishes each message as a BasicMessage with flags 128
     * and a StatusTask callback, false submits one SendMessageTask per message. The return value
     * is always false, and the caller ignores it.
     */
    private boolean sendMessages(Contact[] messages, boolean empty) {
        if (messages != null) {
            if (empty) {
                for (Contact m : messages) {
                    BasicMessage msg = new BasicMessage();
                    msg.messageId = m.getSubType();
                    msg.flags = 128;
                    msg.timestamp = m.getUpdateTime();
                    msg.topic = m.getAddress();
                    msg.payload = m.getUuid();
                    service.ioService.publishWithCallback(ResourceHolder.serverUrl, 3, GexinMainService.getIoHandler(), msg, false, 30, new StatusTask(service));
                }
            } else {
                for (Contact m : messages) {
                    SendMessageTask smt = SendMessageTask.create(service, service.handler, m.getSubType(), m.getAddress(), m.getUuid(), -1);
                    service.ioService.submit(smt, false, true);
                }
            }
        }
        return false;
    }

    private void sendGroupMessage() {
        // Sending goes ahead only when there is no conversation or the conversation is blocked;
        // any other existing conversation ends the task here.
        if (conversation == null || conversation.isBlocked()) {
            if (conversation == null) {
                // A new conversation starts blocked with sort order 0 and gets one Recipient per
                // address, in recipients order, before it is added to the store.
                conversation = new Conversation(BasicDataManager.nextContactId(), this.groupKey);
                conversation.setSortOrder(0);
                conversation.setBlocked(true);
                if (recipients == null) {
                    finish();
                    return;
                }
                conversation.setParticipants(new Recipient[recipients.length]);
                int i = 0;
                for (String s : recipients) {
                    conversation.getParticipants()[i++] = new Recipient(conversation.getConversationId(), s);
                }
                service.conversationStore.addContact(conversation);
            }

            if (conversation.getParticipants() == null) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }
        long firstMessageTime = System.currentTimeMillis();
        // The suspend window grows by one second per five participants using integer division: 12
        // participants give 12/5 = 2, so now + 2000 ms; fewer than 5 give no extra time.
        service.setSuspendUntil(firstMessageTime + conversation.getParticipantCount()/5 * 1000);
        summaryMessage = new Contact();
        summaryMessage.setSource(conversation.getConversationId());
        summaryMessage.setUpdateTime(firstMessageTime);
        summaryMessage.setAddress(groupKey);
        summaryMessage.setKind((byte) 3);
        summaryMessage.setUuid(text == null ? "" : text);
        summaryMessage.setSubType(BasicDataManager.nextMessageId());

        Contact[] messagesForSend = new Contact[conversation.getParticipants().length];
        ContentValues[] messages = new ContentValues[conversation.getParticipants().length];

        int messageIndex = 0;
        for (Recipient r : conversation.getParticipants()) {
            Contact smsMessage = new Contact();
            smsMessage.setSource(conversation.getConversationId());
            smsMessage.setUpdateTime(firstMessageTime);
            smsMessage.setAddress(r.getAddress());
            smsMessage.setKind((byte) 4);
            // messageIndex follows participant order, so parameter row i fills the text for
            // participant i; a null text becomes "", and without parameters every participant gets
            // the raw text.
            smsMessage.setUuid(text == null ? "" : hasParams && paramsPerRecipient != null ? fillTemplate(text, paramsPerRecipient[messageIndex]) : text);
            smsMessage.setSubType(BasicDataManager.nextMessageId());
            // Each per-participant message stores the summary's id, tying it to the summary
            // message.
            smsMessage.setRecordCount(summaryMessage.getSubType());
            // the recipients are the summary's labels: its receipt dialog lists them
            summaryMessage.addLabel(r.getAddress());
            conversation.addOutgoing(smsMessage);
            // The message is registered before its type is set, and the row snapshot below is
            // taken after, so the stored row carries type 4 when synced or 6 when not.
            service.messageManager.addMessage(smsMessage, false);

            smsMessage.setType(2);
            smsMessage.localOnly = true;
            smsMessage.setType(BasicDataManager.isSynced ? 4 : 6);
            messages[messageIndex] = SmsMessageStore.toContentValues(smsMessage);
            messagesForSend[messageIndex++] = smsMessage;
        }
        // All participant rows go to the database in one background task after the loop.
        service.ioService.submit(new GroupMessageInsertTask(this, service, messages), false, true);

        conversation.addOutgoing(summaryMessage);
        // The summary's pending status keeps the value returned by addMessage, which is turned
        // into a thread id when the conversation's priority is still -1.
        summaryMessage.setPendingStatus(service.messageManager.addMessage(summaryMessage, false));
        summaryMessage.setDisplayName("群发");
        summaryMessage.localOnly = true;
        if (conversation.getPriority() == -1)
            conversation.setPriority(service.messageManager.getThreadId(summaryMessage.getPendingStatus()));
        summaryMessage.setType(4);

        Bundle b = new Bundle();
        b.putInt("msgID", summaryMessage.getSubType());
        b.putInt("cID", summaryMessage.getSource());
        // UI update code 7 carries the summary's message id and conversation id.
        service.sendUiUpdate(7, b);
        if (BasicDataManager.isSynced)
            sendMessages(messagesForSend, true);
        else {
            sendMessages(messagesForSend, false);
        }
        // The UI is notified about the summary alone, after all per-participant sends have been
        // started.
        service.messageManager.notifyMessage(summaryMessage);
        service.conversationStore.persistContact(conversation);
        finish();
    }

    @Override
    public void run() {
        // A lookup by id is tried only for positive ids; otherwise the joined address key is used
        // below.
        if (conversationId > 0)
            conversation = service.conversationStore.getContactById(conversationId);
        if (conversation == null) {
            if (recipients == null || recipients.length <= 0) {
                finish();
                return;
            }
            groupKey = MmsTextCodec.joinAddresses(recipients);
            conversation = service.conversationStore.getContactByKey(groupKey);
        }
        // queryTask is the follow-up session whose flags GroupInsertTask sets, and onEvent
        // recognizes the completion by identity against it.
        if (conversation == null) {
            this.queryTask = new CommandTask(0);
            insertTask = new GroupInsertTask(this, service, queryTask);
            service.ioService.submit(insertTask, false, true);
        } else
            sendGroupMessage();
    }

    @Override
    public boolean onEvent(TaskSession session, TaskService source) {
        boolean ret = true;
        if (session == queryTask) {
            // Flags equal to 1 mean the load ran to the end; any other value clears the
            // conversation so that sendGroupMessage creates a new one.
            if (queryTask.flags == 1)
                sendGroupMessage();
            else {
                conversation = null;
                sendGroupMessage();
            }
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onTaskFailed(Task task, TaskService source) {
        boolean ret = true;
        // A failed load is treated like an empty result: a new conversation is built and the send
        // still proceeds.
        if (task == insertTask) {
            conversation = null;
            sendGroupMessage();
            ret = false;
        }
        return ret;
    }

    @Override
    public void cleanup() {
    }
}
