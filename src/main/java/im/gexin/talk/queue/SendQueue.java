/*
 * Keeps a process-wide FIFO of number/text pairs and sends them as HttpTasks through the service's
 * ioService. init must run before getInstance returns anything but null, and calling it again
 * replaces the queue along with any pending items. enqueue only stores an item. flush sends the
 * head item, and each onSendComplete call sends the next, so sends chain in insertion order for as
 * long as completions are reported.
 */
package im.gexin.talk.queue;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact2.ImageStorage;
import im.gexin.talk.d.net.HttpTask;

import java.util.LinkedList;
import java.util.Queue;

public class SendQueue {
   private static SendQueue instance;
   private GexinMainService service;
   Queue pending;

   private SendQueue(GexinMainService service) {
      this.service = service;
      this.pending = new LinkedList();
   }

   public static SendQueue getInstance() {
      return instance;
   }

   public static void init(GexinMainService service) {
      instance = new SendQueue(service);
   }

   /**
    * Returns false and submits nothing when the queue is empty.
    */
   private boolean sendNext() {
      QueuedItem item = (QueuedItem)this.pending.poll();
      boolean sent;
      if(item == null) {
         sent = false;
      } else {
         HttpTask request = new HttpTask(new QueuedSend(item.number, ImageStorage.imagePath(item.text)), 3);
         this.service.ioService.submit(request, false, true);
         sent = true;
      }

      return sent;
   }

   public void onSendComplete(QueuedSend completed) {
      if(completed.success) {
         ;
      }

      this.sendNext();
   }

   public void enqueue(String number, String text) {
      this.pending.add(new QueuedItem(number, text));
   }

   public void flush() {
      this.sendNext();
   }
}
