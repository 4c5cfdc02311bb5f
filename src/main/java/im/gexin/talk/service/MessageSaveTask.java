/*
 * Database task that records an MMS for a phone that had no conversation in memory when
 * SmsObserver looked it up. It loads or creates that conversation. It skips the message if the
 * conversation already holds it or if the message table has a row with the same id_db and phone.
 * Otherwise it files the message, raises a notification or UI update, and replaces both the
 * message row and the Contact row. SmsObserver passes the same Contact as payload and message, so
 * both checks concern one message.
 */
package im.gexin.talk.service;

import android.content.Context;
import android.os.Bundle;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ContactManager;
import im.gexin.talk.contact2.SmsMessageStore;
import im.gexin.talk.d.db.DatabaseTask;

class MessageSaveTask extends DatabaseTask {
   final int box;
   final Contact message;
   final SmsObserver observer;
   final int subId;
   final boolean shouldNotify;
   final boolean shouldSave;

   MessageSaveTask(SmsObserver observer, Context context, Object payload, Contact message, boolean shouldSave, boolean shouldNotify, int box, int subId) {
      super(context, payload);
      this.observer = observer;
      this.message = message;
      this.shouldSave = shouldSave;
      this.shouldNotify = shouldNotify;
      this.box = box;
      this.subId = subId;
   }

   @Override
   public void execute() {
      Contact received = (Contact)this.payload;
      Conversation conversation = this.observer.service.conversationStore.loadContactByPhone(this.db, this.cursor, received.getAddress());
      if(conversation == null) {
         conversation = new Conversation(BasicDataManager.nextContactId(), received.getAddress());
         // Blacklisted numbers get flag 7 here; the notification below is skipped when
         // hasFlagBit(7) holds.
         if(this.observer.service.blacklist.contains(received.getAddress())) {
            conversation.addFlag(7);
         }

         conversation.setDisplayName(received.resolveName(this.observer.service));
         conversation.setSortOrder(0);
         // The new conversation joins the store before the duplicate check below, so it stays
         // there even when that check ends the task.
         this.observer.service.conversationStore.addContact(conversation);
      } else if(conversation.containsMessage(received)) {
         return;
      }

      // id_db holds the provider _id that SmsObserver stored through setPendingStatus; a match
      // with the same phone means the MMS is already saved.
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

      // SmsObserver sets both flags true when it queues this task, so this block runs for every
      // message that passes the checks above.
      if(this.shouldSave && this.shouldNotify) {
         if(2 == this.box) {
            conversation.addOutgoing(received);
         } else {
            conversation.addIncoming(received);
         }

         received.setSource(conversation.getConversationId());
         // A priority of -1 counts as unset and takes the MMS thread_id passed in as subId.
         if(conversation.getPriority() == -1) {
            conversation.setPriority(this.subId);
         }

         // Relation 3 raises the sort order by one and passes the new value to the notification;
         // intercept is true only when interceptSMS is 2. Any other relation sends UI update 6
         // instead.
         if(received.getRelation() == 3) {
            conversation.setSortOrder(conversation.getSortOrder() + 1);
            boolean intercept;
            if(BasicDataManager.interceptSMS == 2) {
               intercept = true;
            } else {
               intercept = false;
            }

            if(!conversation.hasFlagBit(7)) {
               this.observer.service.showMessageNotification(received, conversation.getSortOrder(), intercept);
            }
         } else {
            Bundle bundle = new Bundle();
            bundle.putInt("msgID", received.getSubType());
            bundle.putInt("cID", received.getSource());
            this.observer.service.sendUiUpdate(6, bundle);
         }

         this.observer.service.messageManager.notifyMessage(received);
         this.db.replace("message", null, SmsMessageStore.toContentValues(received));
         this.db.replace("Contact", null, ContactManager.toContentValues(conversation));
      }

   }
}
