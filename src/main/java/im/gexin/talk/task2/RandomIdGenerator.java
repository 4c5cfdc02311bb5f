package im.gexin.talk.task2;

import java.util.Random;

/**
 * Hands out positive random ids for MMS serials, recordings and observed MMS rows.
 */
public class RandomIdGenerator {
   private static RandomIdGenerator instance;
   private final Random random = new Random();

   public static synchronized RandomIdGenerator getInstance() {
      if(instance == null) {
         instance = new RandomIdGenerator();
      }

      return instance;
   }

   public synchronized int nextId() {
      return 1 + this.random.nextInt(Integer.MAX_VALUE - 1);
   }
}
