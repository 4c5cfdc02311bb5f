package im.gexin.talk.task2;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.BasicDataManager;

import tina.core.task.schedule.TaskEvent;
import tina.core.task.schedule.TaskEventListener;

/**
 * Status of a message sent over the socket. When it could not be sent (error), or the connection
 * it opened was lost (cancel), the session is no longer synced: the pages hear it (UI 3) and a
 * TypedTask makes the message handler connect again.
 */
public class StatusTask implements TaskEventListener {
   final GexinMainService service;

   public StatusTask(GexinMainService service) {
      this.service = service;
   }

   @Override
   public void onEvent(TaskEvent event) {
      if(event == TaskEvent.error || event == TaskEvent.cancel) {
         boolean wasSynced = BasicDataManager.isSynced;
         BasicDataManager.isSynced = false;
         if(wasSynced) {
            this.service.sendUiUpdate(3, null);
         }

         this.service.ioService.submit(new TypedTask());
         this.service.ioService.wakeUp();
      }
   }

   @Override
   public void onEventValue(TaskEvent event, int value) {
   }

   @Override
   public void onEventStep(TaskEvent event, int step) {
   }
}
