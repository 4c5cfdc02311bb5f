package im.gexin.talk.task2;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;

import tina.core.task.AbstractTask;

/**
 * A received message whose conversation was not in memory: a database task fills info (the
 * conversation of phone, or null when there is none) and posts this back to the message handler.
 */
public class MessageTask extends AbstractTask {
   public String phone;
   public Conversation info;
   public Contact message;

   public MessageTask(String phone, Contact message) {
      this.phone = phone;
      this.message = message;
   }

   @Override
   public int getProgress() {
      return 65602;
   }
}
