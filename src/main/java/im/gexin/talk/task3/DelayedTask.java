/*
 * Base for tasks that run once a computed delay has passed. The constructor postpones the Task by
 * the delay in milliseconds, and begin calls the subclass's execute after Task.begin; cancel and
 * doWork do nothing.
 */
package im.gexin.talk.task3;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import tina.core.task.Task;

public abstract class DelayedTask extends Task {
   long delayMs;

   public DelayedTask(long delay) {
      this(0L, delay);
   }

   // With a positive start time the delay counts from that time instead of from now.
   public DelayedTask(long startTime, long delay) {
      super(5);
      long effectiveDelay;
      if(startTime > 0L) {
         // For example, a startTime 2000 ms before now with a delay of 5000 gives 3000; a
         // startTime further in the past than the delay gives a negative value.
         effectiveDelay = delay + (startTime - System.currentTimeMillis());
      } else {
         effectiveDelay = delay;
      }

      this.delayMs = effectiveDelay;
      this.postpone(this.delayMs, TimeUnit.MILLISECONDS);
   }

   protected abstract void execute();

   @Override
   public final void begin() throws OperationApplicationException, RemoteException, IOException, InterruptedException {
      super.begin();
      this.execute();
   }

   @Override
   public final void cancel() {}

   @Override
   protected void doWork() {}
}
