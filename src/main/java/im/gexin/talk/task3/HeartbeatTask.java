/*
 * Repeating ping task. When BasicDataManager.isSynced is set, execute sends a PingMessage to the
 * server through ioService; otherwise it only reschedules itself by intervalMs. The first run
 * comes after ten minutes. setInterval and halveInterval change intervalMs, and recycle
 * reschedules the task when it is not ready.
 */
package im.gexin.talk.task3;

import com.gexin.im.GexinMainService;
import com.gexin.protocol.PingMessage;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.task2.StatusTask;

import java.util.concurrent.TimeUnit;

public class HeartbeatTask extends DelayedTask {
   private long intervalMs = 600000L;
   GexinMainService service;

   public HeartbeatTask(GexinMainService service) {
      super(600000L);
      this.service = service;
      this.repeating = true;
   }

   @Override
   protected void execute() {
      if(BasicDataManager.isSynced) {
         this.service.ioService.sendRequest(ResourceHolder.serverUrl, 3, GexinMainService.getIoHandler(), new PingMessage(), false, 30, new StatusTask(this.service));
         this.service.recordTraffic();
      } else {
         this.reschedule();
      }

   }

   // Only intervals strictly between four and ten minutes are accepted.
   public void setInterval(long interval) {
      if(interval > 240000L && interval < 600000L) {
         this.intervalMs = interval;
         this.reschedule();
      }

   }

   @Override
   public final int getProgress() {
      return -2147483642;
   }

   @Override
   public void recycle() {
      super.recycle();
      if(!this.ready) {
         this.reschedule();
      }

   }

   public void reschedule() {
      this.postpone(this.intervalMs, TimeUnit.MILLISECONDS);
   }

   // Halves the interval, never below four minutes, and stores a changed value.
   public void halveInterval() {
      long previous = this.intervalMs;
      // For example, 600000 becomes 300000 and 500000 becomes 250000, while any value of 480000 or
      // less goes straight to 240000. The new value is saved but takes effect only at the next
      // reschedule.
      if(previous > 480000L) {
         this.intervalMs = previous / 2L;
      } else {
         this.intervalMs = 240000L;
      }

      if(previous != this.intervalMs) {
         BasicDataManager.cacheTimeout = this.intervalMs;
         this.service.dataStore.saveConfig(13, null, String.valueOf(BasicDataManager.cacheTimeout));
      }

   }
}
