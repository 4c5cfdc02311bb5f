/*
 * Watches the MMS provider and turns its newest entry into a Contact message for the service.
 * onChange does nothing while busy is set. Otherwise it handles only the first row of a
 * newest-first query, and only for msg_box 1 or 2. After MmsManager fills the addresses, a phone
 * with no conversation in conversationStore gets its parts loaded here and a MessageSaveTask; a
 * known phone gets a MessageUpdateTask that loads the parts itself. Any exception is logged, and
 * the cursor is closed in finally.
 */
package im.gexin.talk.service;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Contact;
import im.gexin.talk.contact.Conversation;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.MmsManager;
import im.gexin.talk.task2.RandomIdGenerator;

import java.io.UnsupportedEncodingException;

import org.apache.http.util.EncodingUtils;

/**
 * On each change, reads the newest MMS whose _id is above smsVersion and queues a save or an update
 * for it.
 */
public class SmsObserver extends ContentObserver {
   /** Set while the app itself writes to the MMS provider (MmsManager), whose changes are not news. */
   public boolean busy = false;
   /** Cleared once an MMS the app sent has been written to the provider (SmsSendTask). */
   public boolean pending = false;
   GexinMainService service;

   public SmsObserver(GexinMainService service) {
      // With a null Handler, onChange runs directly on the thread that delivers the notification.
      super((Handler)null);
      this.service = service;
   }

   @Override
   public boolean deliverSelfNotifications() {
      // Self-caused notifications are delivered too; filtering out the app's own writes is left to
      // busy.
      return true;
   }

   @Override
   public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      // Changes arriving while busy are ignored. Later calls still query everything above
      // smsVersion.
      if(!this.busy) {
         Cursor cursor = null;
         try {
            // Rows come sorted by _id descending, so the single moveToNext below yields the
            // highest new _id. Other new rows from the same change are not handled, and smsVersion
            // is not advanced here.
            cursor = this.service.getContentResolver().query(MmsManager.mmsUri, new String[]{"_id", "thread_id", "sub", "msg_box", "date", "m_size"}, "_id>?", new String[]{String.valueOf(BasicDataManager.smsVersion)}, "_id desc");
            if(cursor != null && cursor.moveToNext()) {
               int mmsId = cursor.getInt(0);
               int threadId = cursor.getInt(1);
               String subject = cursor.getString(2);
               int box = cursor.getInt(3);
               // The provider stores date in seconds, so for example 1000 becomes 1000000 ms.
               long time = 1000L * cursor.getLong(4);
               String sizeText = cursor.getString(5);
               int size = 0;
               // A null, blank or non-numeric m_size leaves size at 0.
               if(sizeText != null && !sizeText.trim().equals("")) {
                  try {
                     size = Integer.parseInt(sizeText);
                  } catch (NumberFormatException e) {
                  }
               }

               // Re-decode the subject's ISO-8859-1 bytes as UTF-8.
               if(subject != null) {
                  try {
                     subject = EncodingUtils.getString(subject.getBytes("iso-8859-1"), "utf-8");
                  } catch (UnsupportedEncodingException e) {
                     subject = "";
                  }
               }

               if(box == 1 || box == 2) {
                  Contact message = new Contact();
                  // The provider _id is kept as the pending status; both tasks compare it with the
                  // message table's id_db to detect an MMS that is already saved.
                  message.setPendingStatus(mmsId);
                  message.setUpdateTime(time);
                  message.setSubType(BasicDataManager.nextMessageId());
                  message.setKind((byte)2);
                  message.setSignature(subject);
                  // Inbox (box 1) maps to type 3 and sent (box 2) maps to type 2.
                  message.setType(1 == box ? 3 : 2);
                  message.setSource(RandomIdGenerator.getInstance().nextId());
                  message.setErrorCode((byte)3);
                  message.setOptionBit((byte)2, true);
                  message.setUnreadCount(size);
                  boolean addressLoaded = this.service.mmsManager.fillAddresses(mmsId, message);
                  if(addressLoaded) {
                     Conversation conversation = this.service.conversationStore.getContactByPhone(message.getAddress());
                     if(conversation == null) {
                        boolean contentLoaded = this.service.mmsManager.loadParts(mmsId, message);
                        if(contentLoaded) {
                           // contentLoaded and addressLoaded are both true at this point, so the
                           // save task's shouldSave and shouldNotify are always set on this path.
                           MessageSaveTask saveTask = new MessageSaveTask(this, this.service, message, message, contentLoaded, addressLoaded, box, threadId);
                           this.service.ioService.submit(saveTask, false, true);
                        }
                     } else {
                        MessageUpdateTask updateTask = new MessageUpdateTask(this, this.service, message, conversation, message, mmsId, addressLoaded, box, threadId);
                        this.service.ioService.submit(updateTask, false, true);
                     }
                  }
               }
            }
         } catch (Exception e) {
            Log.e("SmsObserver", "Failed to handle MMS change", e);
         } finally {
            if(cursor != null) {
               cursor.close();
            }
         }
      }
   }
}
