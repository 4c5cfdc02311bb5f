/*
 * Deletes one message from a conversation, chosen by subtype, then tells the UI the outcome. run
 * removes the message from the conversation, the message manager and, for kind 2, the MMS manager,
 * and persists the conversation if its changed flag is set. If the conversation then holds no
 * messages, it is removed from the store and update 43 is sent. After finish, cleanup reports 14
 * when the removal happened and 15 otherwise.
 */
package im.gexin.talk.task;

import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.MmsManager;

public class DeleteChatMessageTask extends BaseTaskHandler {

    int messageIndex;

    boolean incoming;

    int conversationId;

    boolean changed;

    public DeleteChatMessageTask(GexinMainService service, int messageId, boolean incoming, int conversationId) {
        super(service);
        this.messageIndex = messageId;
        this.incoming = incoming;
        this.conversationId = conversationId;
    }

    @Override
    public void run() {
    	
        changed = false;
        Conversation conversation = null;
        
        // Ids of zero or less skip the lookup and go straight to finish, so cleanup reports 15.
        if (conversationId > 0) {
        	
            conversation = service.conversationStore.getContactById(conversationId);
            
        }
        
        if (conversation != null) {
        	
            // When incoming is true, the message is searched in the outgoing list by subtype, and
            // the else branch searches the incoming list.
            if (incoming) {
            	
                Contact contact = conversation.findOutgoingByType(messageIndex);
                
                changed = conversation.removeOutgoing(contact);
                
                service.messageManager.removeMessage(contact);
                
                if (conversation.changed)
                    service.conversationStore.persistContact(conversation);
                
                if (contact != null && contact.getKind() == 2)    
                	MmsManager.getInstance().removeMessage(contact);
            
            } else {
                
            	Contact contact = conversation.findIncomingByType(messageIndex);
                changed = conversation.removeIncoming(contact);
                service.messageManager.discardMessage(contact);
                
                if (conversation.changed)

                    service.conversationStore.persistContact(conversation);
                
                if (contact != null && contact.getKind() == 2)    
                	MmsManager.getInstance().removeMessage(contact);
            
            }
            
            // latestMessage returns null only when both lists are empty. That null is what
            // triggers dropping the whole conversation.
            if (conversation.latestMessage() == null) {
            
            	service.conversationStore.removeContact(conversation);
            
                Bundle extras = new Bundle();
                extras.putInt("cID", conversationId);
                extras.putString("phone", conversation.getKey());
                service.sendUiUpdate(43, extras);
            
            }
        
        }
        
        finish();
    
    }

    @Override
    public void cleanup() {
    	
        if (changed) {
        	
            service.sendUiUpdate(14, null);
        
        } else {
        
	        Bundle extras = new Bundle();
	        service.sendUiUpdate(15, extras);
        
        }
    
    }

}
