package im.gexin.talk.sms;

import tina.core.task.AbstractTask;

/**
 * Carries the dialog's answer for one parked device SMS (requestId is its message id) to
 * SmsPermissionManager.
 */
public class PermissionTask extends AbstractTask {
   public final int requestId;
   public final PermissionChoice choice;

   public PermissionTask(int requestId, PermissionChoice choice) {
      this.requestId = requestId;
      this.choice = choice;
   }

   @Override
   public int getProgress() {
      return 65600;
   }
}
