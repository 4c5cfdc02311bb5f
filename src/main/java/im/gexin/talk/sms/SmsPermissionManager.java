package im.gexin.talk.sms;

import android.content.Intent;

import com.gexin.im.GexinMainService;
import com.gexin.im.SendSmsDialogActivity;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.name.ResponseCache;

import tina.core.message.SendMessageTask;
import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;
import tina.core.task.schedule.TaskValidator;

/**
 * The gate of device SMS: a send that needs the user's consent waits in ResponseCache while
 * SendSmsDialogActivity asks; the answer comes back as a PermissionTask. Allowed sends are queued,
 * a denied one is queued cancelled so that it reports the refusal.
 */
public class SmsPermissionManager implements TaskValidator {
   private static SmsPermissionManager instance;

   public static synchronized SmsPermissionManager getInstance() {
      if(instance == null) {
         instance = new SmsPermissionManager();
      }

      return instance;
   }

   /** Parks the send and asks the user (msgID -832213 asks for the register agreement). */
   public void handleDialogResult(SendMessageTask task) {
      GexinMainService service = GexinMainService.instance;
      ResponseCache.getInstance().put(task.getMessageId(), task);
      Intent intent = new Intent(service, SendSmsDialogActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction("smsdialogshow");
      intent.putExtra("msgID", task.getMessageId());
      intent.putExtra("phone", task.getAddress());
      service.startActivity(intent);
   }

   /** Queues the send; a cancelled one only reports that it was refused. */
   public void sendQuickReply(SendMessageTask task) {
      GexinMainService.instance.ioService.submit(task, false, true);
   }

   @Override
   public boolean isRunnable() {
      return true;
   }

   @Override
   public boolean checkSession(TaskSession session, TaskService source) {
      if(!(session instanceof PermissionTask)) {
         return true;
      }

      PermissionTask answer = (PermissionTask)session;
      SendMessageTask task = ResponseCache.getInstance().take(answer.requestId);
      if(answer.choice == PermissionChoice.ALWAYS_ALLOW) {
         BasicDataManager.getInstance().setAlwaysAllowSendSms(true);
      }

      if(task != null) {
         if(answer.choice == PermissionChoice.ONCE_DENY) {
            task.declined = true;
         }

         this.sendQuickReply(task);
      }

      return false;
   }

   @Override
   public boolean checkTask(Task task, TaskService source) {
      return true;
   }

   @Override
   public long getPriority() {
      return 1;
   }
}
