/*
 * Delayed check that fires after a send delay. If the service is synced and the message still has
 * error code 13, it marks timeoutKey as timed out in MmsManager and passes the message to
 * dispatchMessage again.
 */
package im.gexin.talk.task3;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.MmsManager;
import im.gexin.talk.contact2.SendState;

public class SendTimeoutTask extends DelayedTask {
   Contact message;
   GexinMainService service;
   long timeoutKey;

   public SendTimeoutTask(long delay, Contact message, GexinMainService service, long timeoutKey) {
      super(0L, delay);
      this.message = message;
      this.service = service;
      this.timeoutKey = timeoutKey;
   }

   @Override
   protected void execute() {
      // A null message, any other error code, or an unsynced service ends the task with no change.
      if(BasicDataManager.isSynced && this.message != null && this.message.getErrorCode() == 13) {
         MmsManager.getInstance().setSendState(this.timeoutKey, SendState.timeout);
         if(this.service.dispatchMessage(this.message, true)) {
            // The stored message is rewritten only when dispatchMessage reports success.
            this.service.messageManager.notifyMessage(this.message);
         }
      }

   }

   @Override
   public final int getProgress() {
      return -2147483637;
   }
}
