/*
 * Records an outgoing MMS in its conversation and announces it to the server. The constructor
 * checks and normalizes the inputs; run finds the conversation by id, then by address, and when
 * found creates a kind-2 message with a media preview, saves it and caches it under mmsId, then
 * calls sendMmsBegin and posts UI update 7. sendMmsBegin publishes one "sendmms_begin" JSON notice
 * per non-null type when synced, marking the MMS as waiting and scheduling a 60-second timeout,
 * and otherwise marks its state unknown.
 */
package im.gexin.talk.task;

import android.os.Bundle;

import com.gexin.im.GexinMainService;
import com.gexin.im.R;
import com.gexin.protocol.ExtendedMessage;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.MmsManager;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.SendState;
import im.gexin.talk.task2.MmsTextCodec;
import im.gexin.talk.d.name.MessageCache;
import im.gexin.talk.task3.SendTimeoutTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MmsSendTask extends BaseTaskHandler {

    long mmsId;
    String[] types;
    String address;
    Contact message;
    int conversationId;
    int changePage;

    public MmsSendTask(GexinMainService service, int conversationId, String address, long mmsId, String[] requests, int changePage) {
        super(service);
        // A request with neither address nor conversation id, an mmsId of -1, or no types calls
        // finish at once and leaves every field at its default.
        if ((address == null && conversationId == -1)|| mmsId == -1 || requests == null) {
            finish();
            return;
        }
        if (address != null)
            address = MmsTextCodec.normalize(address);
        this.conversationId = conversationId;
        this.address = address;
        this.mmsId = mmsId;
        this.types = requests;
        this.changePage = changePage;
    }

    private void sendMmsBegin() {
        if (BasicDataManager.isSynced) {
            // Each type is announced separately, so two types give two notices, two waiting-state
            // updates and two SendTimeoutTasks.
            for (String request : types) {
                if (request == null)
                    continue;
                JSONObject job = new JSONObject();
                try {
                    job.put("action", "sendmms_begin");
                    job.put("mmsid", String.valueOf(mmsId));
                    job.put("type", request);
                } catch (JSONException e) {

                }
                String msg = job.toString();
                ExtendedMessage m = new ExtendedMessage();
                m.resetFlags();
                m.topic = address;
                m.timestamp = System.currentTimeMillis();
                m.payload = msg;
                service.ioService.publish(ResourceHolder.serverUrl, 3, GexinMainService.getIoHandler(), m, false); //send mms notification
                MmsManager.getInstance().setSendState(mmsId, SendState.waiting);
                // message is still null here when run took the no-conversation path, because it is
                // assigned only after a conversation is found.
                service.submitTask(new SendTimeoutTask(60 * 1000, message, service, mmsId));
            }
        } else
            MmsManager.getInstance().setSendState(mmsId, SendState.unkown);
    }

    @Override
    public void run() {
        Conversation conversation = null;
        if (conversationId > 0)
            conversation = service.conversationStore.getContactById(conversationId);
        if (conversation == null && address != null)
            conversation = service.conversationStore.getContactByKey(address);
        if (conversation == null) {
            // Without a conversation the notice is still sent if an address is known, but no
            // message is stored and the UI is not updated.
            if (address != null)
                sendMmsBegin();
        } else {
            // The conversation key replaces the given address, so the stored message and the
            // notices target the conversation key.
            address = conversation.getKey();
            message = new Contact();
            message.setUpdateTime(System.currentTimeMillis());
            message.setAddress(address);
            message.setKind((byte) 2);
            message.setNumber(mmsId);
            message.setErrorCode((byte) 11);
            message.setType(4);
            message.setSource(conversation.getConversationId());
            // The preview comes from the prefix of the single type: {"image/jpeg"} yields
            // mms_image, while two or more types always yield mms_other.
            if (types.length == 1) {
                if (types[0].startsWith("audio")) {
                    message.setPreview(service.getResources().getString(R.string.mms_audio));
                } else if (types[0].startsWith("image")) {
                    message.setPreview(service.getResources().getString(R.string.mms_image));
                } else {
                    message.setPreview(service.getResources().getString(R.string.mms_other));
                }
            } else
                message.setPreview(service.getResources().getString(R.string.mms_other));
            conversation.addOutgoing(message);
            service.messageManager.saveMessage(message);
            // The message is cached under mmsId in MessageCache, the same cache
            // SmsSendTask.sendMessage reads back with takeSent.
            MessageCache.getInstance().putSent(mmsId, message);
            sendMmsBegin();
            Bundle b = new Bundle();
            b.putInt("msgID", message.getSubType());
            b.putInt("cID", message.getSource());
            // changePage is passed through to the UI unchanged.
            b.putInt("changePage", changePage);
            service.sendUiUpdate(7, b);
        }
        finish();
    }

    @Override
    public void cleanup() {

    }
}
