/*
 * A KeyedDataTask that SendQueue builds for each queued item; getProgress always returns 65563.
 */
package im.gexin.talk.queue;

import im.gexin.talk.d.net.KeyedDataTask;

public class QueuedSend extends KeyedDataTask {
   public QueuedSend(String number, String data) {
      super(number, data);
   }

   @Override
   public int getProgress() {
      return 65563;
   }
}
