/*
 * Delayed task that sends one Contact message when its delay expires. Kind 2 messages go to
 * service.dispatchMessage. Other kinds, unless their relation is 7, 1 or 6, get a SendMessageTask,
 * which is submitted at once, parked in ResponseCache after a UI update, or handed to
 * SmsPermissionManager. getMessageId reports the message's subType, or -1 when there is no
 * message.
 */
package im.gexin.talk.task3;

import android.os.Bundle;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.name.ResponseCache;
import im.gexin.talk.sms.SmsPermissionManager;
import tina.core.message.SendMessageTask;

public class SendTask extends DelayedTask {
   Contact message;
   GexinMainService service;

   public SendTask(long delay, Contact message, GexinMainService service) {
      super(0L, delay);
      this.message = message;
      this.service = service;
   }

   @Override
   protected void execute() {
      // && binds before ||, so kind 3 always stops here, while relation 2 stops only a message
      // that is not released.
      if(!this.message.isReleased() && this.message.getRelation() == 2 || this.message.getKind() == 3) {
         return;
      }

      if(this.message.getKind() == 2) {
         if(this.service.dispatchMessage(this.message, true)) {
            this.service.messageManager.notifyMessage(this.message);
         }

      } else {
         if(this.message.getRelation() != 7 && this.message.getRelation() != 1 && this.message.getRelation() != 6) {
            SendMessageTask sendTask = SendMessageTask.create(this.service, this.service.handler, this.message.getSubType(), this.message.getAddress(), this.message.getUuid(), -1);
            this.message.setType(6);
            boolean sendDirectly;
            // Kind 4 skips both the foreground prompt and the permission check and is submitted
            // directly.
            if(this.message.getKind() == 4) {
               sendDirectly = true;
            } else {
               sendDirectly = false;
            }

            if(!sendDirectly && this.service.isAppForeground()) {
               Bundle bundle = new Bundle();
               bundle.putInt("cID", this.message.getSource());
               int msgId;
               // The msgID sent with update 66 is the message's own subType, unless the message is
               // not selectable and has a linkedContact; in that case the linked contact's subType
               // is used.
               if(this.message.isSelectable()) {
                  msgId = this.message.getSubType();
               } else if(this.message.linkedContact == null) {
                  msgId = this.message.getSubType();
               } else {
                  msgId = this.message.linkedContact.getSubType();
               }

               bundle.putInt("msgID", msgId);
               this.service.sendUiUpdate(66, bundle);
               ResponseCache.getInstance().put(sendTask.getMessageId(), sendTask);
            } else if(!sendDirectly && !BasicDataManager.alwaysAllowSendSms) {
               SmsPermissionManager.getInstance().handleDialogResult(sendTask);
            } else {
               this.service.ioService.submit(sendTask, false, true);
            }

            this.service.messageManager.notifyMessage(this.message);
         }

      }
   }

   @Override
   public final int getProgress() {
      return -2147483638;
   }

   public int getMessageId() {
      int messageId;
      if(this.message != null) {
         messageId = this.message.getSubType();
      } else {
         messageId = -1;
      }

      return messageId;
   }
}
