/*
 * Holds the number and text of one SendQueue entry until it is sent.
 */
package im.gexin.talk.queue;

class QueuedItem {
   String number;
   String text;

   QueuedItem(String number, String text) {
      this.number = number;
      this.text = text;
   }
}
