package im.gexin.talk.task2;

/**
 * Progress of the message import: sendWhat reports a phase (1 and 3 begin and end the SMS write,
 * 4 and 6 the MMS load), sendProgress a step of a phase out of its total.
 */
public class ProgressHandler {
   public volatile int what;
   public volatile int progress;
   public volatile int total;

   public void sendWhat(int what) {
      this.what = what;
      this.progress = 0;
      this.total = 0;
   }

   public void sendProgress(int what, int progress, int total) {
      this.what = what;
      this.progress = progress;
      this.total = total;
   }
}
