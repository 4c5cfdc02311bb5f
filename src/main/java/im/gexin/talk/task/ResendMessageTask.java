/*
 * Re-sends a pending SMS by fetching its stored SendMessageTask from ResponseCache. run first
 * tries the message id directly; if that misses, it finds the message in the conversation or the
 * message manager and, for a kind-2 message with a linked message, tries the linked message's id.
 * The task always finishes, whether or not anything was sent.
 */
package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.name.ResponseCache;
import im.gexin.talk.sms.SmsPermissionManager;

import tina.core.message.SendMessageTask;

public class ResendMessageTask extends BaseTaskHandler {

    boolean retryOnFailure;
    int messageId;
    int conversationId;

    public ResendMessageTask (GexinMainService o, int conversationId, int messageId, boolean retryOnFailure) {
        super(o);
        this.retryOnFailure = retryOnFailure;
        this.messageId = messageId;
        this.conversationId = conversationId;
    }

    @Override
    public void run() {
        SendMessageTask smt = ResponseCache.getInstance().take(messageId);
        if (smt == null) {
            Contact c = null;
            Conversation con = service.conversationStore.getContactById(conversationId);
            if (con != null) {
                c = con.findOutgoingByType(messageId);
            }
            if (c == null) {
                c = service.messageManager.getMessage(messageId);
            }
            // Only kind-2 messages that have a linkedContact fall back to the linked message's id;
            // any other miss leaves smt null and nothing is sent.
            if (c != null)
                if (c.getKind() == 2 && c.linkedContact != null)
                    smt = ResponseCache.getInstance().take(c.linkedContact.getSubType());
        }
        if (smt != null) {
            // A retry submits directly when always-allow is set, and otherwise goes through the
            // permission manager. Declining sets declined and hands the task to sendQuickReply.
            if (retryOnFailure) {
                if (BasicDataManager.alwaysAllowSendSms)
                    service.ioService.submit(smt, false, true);
                else
                    SmsPermissionManager.getInstance().handleDialogResult(smt);
            } else {
                smt.declined = true;
                SmsPermissionManager.getInstance().sendQuickReply(smt);
            }
        }
        finish();
    }

    @Override
    public void cleanup() {
    }
}
