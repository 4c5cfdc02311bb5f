package im.gexin.talk.task2;

import tina.core.task.AbstractTask;

/**
 * Posted when a connection to the messaging server could not be made; the message handler then
 * tries again later.
 */
public class TypedTask extends AbstractTask {
   @Override
   public int getProgress() {
      return 65601;
   }
}
