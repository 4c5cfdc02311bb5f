/*
 * Sends a single SMS, or an MMS, to one conversation. For MMS, run assigns an id if needed, copies
 * attachments into the MMS store and builds a Request send plan; it then resolves the conversation
 * by id or address, loading it through SmsConversationLoadTask when it is not cached. onEvent and
 * onTaskFailed call sendMessage whether or not that load succeeded. sendMessage creates the
 * conversation if needed, builds or reuses the outgoing message, posts UI update 7, and then,
 * depending on sync state and SMS permission, publishes it, uploads the MMS over HTTP, submits or
 * defers a SendMessageTask, or marks the MMS failed.
 */
package im.gexin.talk.task;

import android.os.Bundle;

import com.gexin.im.GexinMainService;
import com.gexin.im.R;
import com.gexin.im.util.CrashLogger;
import com.gexin.protocol.BasicMessage;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact.Request;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.MmsManager;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.task2.FileCopier;
import im.gexin.talk.task2.MmsTextCodec;
import im.gexin.talk.task2.RandomIdGenerator;
import im.gexin.talk.task2.StatusTask;
import im.gexin.talk.d.db.CommandTask;
import im.gexin.talk.d.db.DatabaseTask;
import im.gexin.talk.d.name.EntityCache;
import im.gexin.talk.d.name.MessageCache;
import im.gexin.talk.d.name.ResponseCache;
import im.gexin.talk.d.net.HttpTask;
import im.gexin.talk.protocol.stream.StreamRequest;
import im.gexin.talk.sms.SmsPermissionManager;

import tina.core.message.SendMessageTask;
import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;

public class SmsSendTask extends BaseTaskHandler {

    Contact message;
    String address;
    String text;
    int conversationId;
    /**
     * Built only in run for MMS sends when both recipients and params are non-null; sendMessage
     * reads its serial and flagged values, and its title replaces text.
     */
    Request sendPlan;

    CommandTask insertTask;
    Conversation conversation;
    boolean hasAttachments;

    /**
     * MMS part types from the second constructor; the first type's prefix picks the preview
     * string.
     */
    String[] params;
    long mmsId = -1;

    /**
     * True only through the second constructor, and it selects the MMS path throughout: message
     * kind 2, the send plan, the HTTP upload, and MmsManager storage.
     */
    boolean isGroup;
    /**
     * For MMS sends these are attachment file paths, and run rewrites each one it copies to its
     * index-based name.
     */
    String[] recipients;

    /**
     * When attachments exist, run overwrites this with whether MMS storage is mounted, which then
     * decides the target path.
     */
    boolean encrypted;

    /**
     * A positive value links the new message to an existing outgoing message with that id; the MMS
     * constructor sets -1.
     */
    private int replyToId;

    public SmsSendTask(GexinMainService o, int conversationId, String address, String subject, int subType) {
        super(o);
        this.conversationId = conversationId;
        this.address = MmsTextCodec.normalize(address);
        this.text = subject;
        this.replyToId = subType;
        isGroup = false;
    }

    public SmsSendTask(GexinMainService o, int conversationId, String address, String[] recipients, String[] types, long mmsId, boolean encrypted, boolean hasAttachments, String caption) {
        super(o);
        this.conversationId = conversationId;
        this.address = MmsTextCodec.normalize(address);
        this.hasAttachments = hasAttachments;
        this.recipients = recipients;
        this.params = types;
        this.mmsId = mmsId;
        this.encrypted = encrypted;
        this.text = caption;
        this.replyToId = -1;
        isGroup = true;
    }

    private void sendMessage() {
        if (conversation == null) {
            conversation = new Conversation(BasicDataManager.nextContactId(), address);  //assign new id
            // A blacklisted address gives the new conversation flag 7; the conversation is stored
            // at once, even if the send stops later.
            if (service.blacklist.contains(address)) //check blocked
                conversation.addFlag(7);
            // set sort order
            conversation.setSortOrder(0);
            service.conversationStore.addContact(conversation);
        }
        message = null;
        if (isGroup) {
            // An MMS with no send state for its serial stops here, with no message created or
            // sent.
            if (MmsManager.getInstance().getSendState(sendPlan.serial) == null) {
                finish();
                return;
            }
            // Reuses the message MmsSendTask cached for this serial; the else branch below gives
            // it a fresh id and the current text.
            message = MessageCache.getInstance().takeSent(sendPlan.serial);
        }
        if (message == null) {
            message = new Contact();
            message.setSource(conversation.getConversationId());
            message.setUpdateTime(System.currentTimeMillis());
            message.setAddress(address);
            message.setKind(isGroup ? (byte) 2 : (byte) 1);
            message.setUuid(text == null ? "" : text);
            message.setSubType(BasicDataManager.nextMessageId());
            if (params != null && params.length == 1) {
                if (params[0].startsWith("audio")) {
                    message.setPreview(service.getResources().getString(R.string.mms_audio));
                } else if (params[0].startsWith("image")) {
                    message.setPreview(service.getResources().getString(R.string.mms_image));
                } else {
                    message.setPreview(service.getResources().getString(R.string.mms_other));
                }
            } else
                message.setPreview(service.getResources().getString(R.string.mms_other));
            // A reply is cached in EntityCache and linked both ways to its target, and is
            // disabled; if the target is not found, replyToId is reset to -1.
            if (replyToId > 0) {
                EntityCache.getInstance().putEntity(message.getSubType(), message);
                Contact link = conversation.findOutgoingByType(replyToId);
                if (link != null) {
                    message.linkedContact = link;
                    link.linkedContact = message;
                    message.setEnabled(false);
                }
                else
                    replyToId = -1;
            }
            conversation.addOutgoing(message);
            if (isGroup)
                service.messageManager.addMessage(message, false);
            else {
                // Only the SMS path keeps addMessage's return as pending status, which later maps
                // to a thread id when the conversation's priority is still -1.
                int i = service.messageManager.addMessage(message, true);
                message.setPendingStatus(i);
            }
        } else {
            message.setSubType(BasicDataManager.nextMessageId());
            message.setUuid(text == null ? "" : text);
        }
        message.setDisplayName(conversation.loadName(service));
        message.localOnly = true;
        if (!isGroup)
            if (conversation.getPriority() == -1)
                conversation.setPriority(service.messageManager.getThreadId(message.getPendingStatus()));
        // An MMS carries the send plan's serial and flagged state with error code 12; the unsynced
        // branch below changes this to 11.
        if (isGroup) {
            message.setType(4);
            message.setNumber(sendPlan.serial);
            message.setNegative(sendPlan.flagged);
            message.setErrorCode((byte) 12);
        } else
            message.setType(4);

        Bundle b = new Bundle();
        b.putInt("msgID", message.getSubType());
        b.putInt("cID", message.getSource());
        service.sendUiUpdate(7, b);
        // Synced SMS is published as a BasicMessage with flags 128; synced MMS is uploaded through
        // an HttpTask and saved in MmsManager, whose result becomes its pending status.
        if (BasicDataManager.isSynced) {
            if (!isGroup) {
                BasicMessage msg = new BasicMessage();
                msg.messageId = message.getSubType();
                msg.flags = 128;
                msg.timestamp = message.getUpdateTime();
                msg.topic = message.getAddress();
                msg.payload = message.getUuid();
                CrashLogger.writeLogFile("sendsms_sending|" + BasicDataManager.isSynced + "|" + msg.messageId + "|" + message.getAddress() + "|" + message.getUuid());
                service.ioService.publishWithCallback(ResourceHolder.serverUrl, 3, GexinMainService.getIoHandler(), msg, false, 30, new StatusTask(service));
            } else {
                HttpTask httpTask = new HttpTask(new StreamRequest(BasicDataManager.getPushMmsUrl(sendPlan.serial, address), sendPlan, message));
                service.ioService.submit(httpTask, false, true);
                int result = MmsManager.getInstance().saveMessage(sendPlan, message, conversation, message.getSignature());
                message.setPendingStatus(result);
                service.mmsObserver.pending = false;
            }
        } else {
            if (!isGroup) {
                // If the conversation is not allowed, nothing is submitted, but the message is
                // still notified and persisted below.
                if (GexinMainService.isAllowed(conversation)) {
                    CrashLogger.writeLogFile("sendsms_sms|" + BasicDataManager.isSynced + "|" + message.getAddress() + "|" + message.getUuid());
                    SendMessageTask smt = SendMessageTask.create(service, service.handler, message.getSubType(), message.getAddress(), message.getUuid(), -1);
                    message.setType(6);
                    // In the foreground the send is deferred: UI code 66 is posted and the task is
                    // cached in ResponseCache under its message id, where ResendMessageTask looks
                    // it up.
                    if (service.isAppForeground()) {
                        b = new Bundle();
                        b.putInt("cID", message.getSource());
                        // A selectable message reports its own id; a non-selectable one reports
                        // its linked message's id when a link exists, and otherwise its own.
                        int msgID = message.isSelectable() ? message.getSubType(): (message.linkedContact == null ? message.getSubType() : message.linkedContact.getSubType());
                        b.putInt("msgID", msgID);
                        service.sendUiUpdate(66, b);
                        ResponseCache.getInstance().put(smt.getMessageId(), smt);
                    } else if (BasicDataManager.alwaysAllowSendSms) {
                        // When the app is in the background and sending is always allowed, the
                        // task is submitted directly; if submit returns false, the message falls
                        // back to type 1 and kind 1, and UI code 10 is posted.
                        if (!service.ioService.submit(smt, false, true)) {
                            message.setType(1);
                            message.setKind((byte) 1);
                            b = new Bundle();
                            b.putInt("msgID", message.getSubType());
                            b.putInt("cID", message.getSource());
                            service.sendUiUpdate(10, b);
                        }
                    } else
                        SmsPermissionManager.getInstance().handleDialogResult(smt);
                }
            } else {
                // An unsynced MMS is not sent; it is marked with error 11, type 7, and UI code 10.
                message.setErrorCode((byte) 11);
                message.setType(7);
                b = new Bundle();
                b.putInt("msgID", message.getSubType());
                b.putInt("cID", message.getSource());
                service.sendUiUpdate(10, b);
            }
        }
        service.messageManager.notifyMessage(message);
        service.conversationStore.persistContact(conversation);
        finish();
    }

    @Override
    public void run() {
        if (address == null) {
            finish();
            return;
        }

        if (isGroup) {
            // An MMS without a caller-supplied id gets a random one before any file paths are
            // built from it.
            if (mmsId == -1)
                mmsId = RandomIdGenerator.getInstance().nextId();
            if (hasAttachments) {
                encrypted = MmsManager.getInstance().isStorageMounted();
                boolean success = true;
                String address;
                // Copy each attachment into the MMS store under an index-based name
                for (int i = 0; i < recipients.length; i++) {
                    address = recipients[i];
                    if (address != null) {
                        int dot = address.lastIndexOf('.');
                        if (dot >= 0 && dot + 1 <= address.length()) {
                            // Example: index 0 with "/x/photo.png" becomes "0.png", and index 1
                            // with "/x/a.jpggx" becomes "1.jpggx", then "1.jpg"; a path with no
                            // dot is left alone and not copied.
                            address = i + address.substring(address.lastIndexOf('.'));
                            if (address.endsWith("gx"))
                                address = address.substring(0, address.lastIndexOf("gx"));
                            // A failed copy does not stop the loop; the other files are still
                            // copied and renamed, and then the task finishes without sending.
                            if (!FileCopier.getInstance().copyFile(recipients[i], MmsManager.buildFilePath(address, mmsId, encrypted, true)))
                                success = false;
                            recipients[i] = address;
                        }
                    }
                }
                if (!success) {
                    finish();
                    return;
                }
            }
            if (recipients != null && params != null) {
                // The send plan's title replaces text, so the message body below uses the title.
                sendPlan = im.gexin.talk.media.MmsManager.getInstance().buildMessage(recipients, params, mmsId, encrypted, text);
                text = sendPlan.title;
            }
        }
        if (conversationId > 0)
            conversation = service.conversationStore.getContactById(conversationId);
        if (conversation == null && address != null)
            conversation = service.conversationStore.getContactByKey(address);
        if (conversation == null) {
            // insertTask is the follow-up session, not the database task itself; onTaskFailed
            // finds the failing load through its followUp field.
            insertTask = new CommandTask(0);
            service.ioService.submit(new SmsConversationLoadTask(this, service, insertTask), false, true);
        } else
            sendMessage();
    }

    @Override
    public boolean onEvent(TaskSession session, TaskService source) {
        boolean ret = true;
        if (session == insertTask) {
            // Flags equal to 1 mean the load ran to the end; any other value clears the
            // conversation so that sendMessage creates a new one.
            if (insertTask.flags == 1)
                sendMessage();
            else {
                conversation = null;
                sendMessage();
            }
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onTaskFailed(Task task, TaskService source) {
        boolean ret = true;
        if (task instanceof DatabaseTask) {
            DatabaseTask nt = (DatabaseTask) task;
            // Only a failure of this task's own load is handled; it is treated like an empty
            // result, and the send still proceeds.
            if (nt.followUp == insertTask) {
                conversation = null;
                sendMessage();
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public void cleanup() {
    }
}
