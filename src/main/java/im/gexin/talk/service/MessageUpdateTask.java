/*
 * Database task that adds a newly seen MMS to a conversation that SmsObserver already found in
 * memory. It returns early if the conversation already lists the message or if the message table
 * has a row with the same id_db and phone. Otherwise it loads the MMS parts, using key as the
 * provider _id. Only if that load succeeds and notify is set does it file the message, raise a
 * notification or UI update, and persist the conversation through conversationStore.
 */
package im.gexin.talk.service;

import android.content.Context;
import android.os.Bundle;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.db.DatabaseTask;

class MessageUpdateTask extends DatabaseTask {
   final int boxType;
   final int indexBox;
   final Contact message;
   final boolean notify;
   final SmsObserver observer;
   final Conversation thread;
   final int key;

   MessageUpdateTask(SmsObserver observer, Context context, Object payload, Conversation thread, Contact message, int key, boolean notify, int boxType, int indexBox) {
      super(context, payload);
      this.observer = observer;
      this.thread = thread;
      this.message = message;
      this.key = key;
      this.notify = notify;
      this.boxType = boxType;
      this.indexBox = indexBox;
   }

   @Override
   public void execute() {
      if(!this.thread.containsMessage(this.message)) {
         this.cursor = this.db.rawQuery("select id from message where id_db=? and phone=?", new String[]{String.valueOf(this.message.getPendingStatus()), this.message.getAddress()});
         if(this.cursor != null) {
            boolean exists;
            if(this.cursor.getCount() > 0) {
               exists = true;
            } else {
               exists = false;
            }

            this.cursor.close();
            if(exists) {
               return;
            }
         }

         // Parts are loaded here because SmsObserver loads them only for new conversations; a
         // failed load drops the message with no update.
         boolean loaded = this.observer.service.mmsManager.loadParts(this.key, this.message);
         if(loaded && this.notify) {
            if(2 == this.boxType) {
               this.thread.addOutgoing(this.message);
            } else {
               this.thread.addIncoming(this.message);
            }

            this.message.setSource(this.thread.getConversationId());
            // indexBox carries the MMS thread_id from SmsObserver and fills a priority that is
            // still unset (-1).
            if(this.thread.getPriority() == -1) {
               this.thread.setPriority(this.indexBox);
            }

            // Relation 3 increments the sort order, for example from 2 to 3, and the new value
            // goes to the notification unless flag bit 7 is set.
            if(this.message.getRelation() == 3) {
               this.thread.setSortOrder(1 + this.thread.getSortOrder());
               boolean intercept;
               if(BasicDataManager.interceptSMS == 2) {
                  intercept = true;
               } else {
                  intercept = false;
               }

               if(!this.thread.hasFlagBit(7)) {
                  this.observer.service.showMessageNotification(this.message, this.thread.getSortOrder(), intercept);
               }
            } else {
               Bundle bundle = new Bundle();
               bundle.putInt("msgID", this.message.getSubType());
               bundle.putInt("cID", this.message.getSource());
               this.observer.service.sendUiUpdate(6, bundle);
            }

            this.observer.service.messageManager.notifyMessage(this.message);
            // Unlike MessageSaveTask, no message row is written here; only the conversation is
            // persisted.
            this.observer.service.conversationStore.persistContact(this.thread);
         }
      }

   }
}
