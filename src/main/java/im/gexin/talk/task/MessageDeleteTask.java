/*
 * After its delay, takes the message held under the given id from MessageCache and acts on it only
 * if its subtype is still unset. It removes that message from its source conversation and the
 * message manager, releases it, and sends UI update 6 with the conversation id and message
 * subtype.
 */
package im.gexin.talk.task;

import android.os.Bundle;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.task3.DelayedTask;
import im.gexin.talk.d.name.MessageCache;

class MessageDeleteTask extends DelayedTask {
    MessageDeleteTask(MessageTaskHandler handler, long delay, long id) {
        super(delay);
        this.owner = handler;
        this.messageId = id;
    }

    final MessageTaskHandler owner;
    final long messageId;

    protected void execute() {
        Contact contact = MessageCache.getInstance().takePending(messageId);
        if (contact != null) {
            if (contact.isSubTypeUnset()) {
                Conversation conversation = owner.service.conversationStore.getContactById(contact.getSource());
                if (conversation != null)
                    conversation.removeIncoming(contact);
                owner.service.messageManager.discardMessage(contact);
                contact.release();
                Bundle extras = new Bundle();
                extras.putInt("cID", contact.getSource());
                extras.putInt("msgID", contact.getSubType());
                owner.service.sendUiUpdate(6, extras);
            }
        }
    }

    @Override
    public int getProgress() {
        return Integer.MIN_VALUE;
    }
}
