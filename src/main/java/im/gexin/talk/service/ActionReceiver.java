/*
 * Receives broadcasts that carry a list of command Bundles under "bundle" and turns each Bundle's
 * integer "cmd" into work for the GexinMainService given to the constructor. For each bundle in
 * list order, the switch builds at most one BaseTaskHandler from that bundle's extras, offers it
 * to service.handlers and runs its execute method at once. A few codes only push UI updates or
 * change BasicDataManager state. After the whole list is processed, a single sendUiUpdate(-1)
 * follows. A broadcast with no list is handled only as the "DialogOnPause" action, which reopens
 * the SMS dialog.
 */
package im.gexin.talk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gexin.im.GexinMainService;
import com.gexin.im.SendSmsDialogActivity;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.task.BackupContactsTask;
import im.gexin.talk.task.BaseTaskHandler;
import im.gexin.talk.task.ConnectAction;
import im.gexin.talk.task.ConversationLookupTask;
import im.gexin.talk.task.ConversationOpenTask;
import im.gexin.talk.task.ConversationUpdateAction;
import im.gexin.talk.task.ContactsRecoveryTask;
import im.gexin.talk.task.DisconnectTask;
import im.gexin.talk.task.GroupForwardTask;
import im.gexin.talk.task.GroupSmsTask;
import im.gexin.talk.task.ListSyncAction;
import im.gexin.talk.task.MarkReadAction;
import im.gexin.talk.task.MarkReadTask;
import im.gexin.talk.task.MessageResendTask;
import im.gexin.talk.task.DeleteChatMessageTask;
import im.gexin.talk.task.MessageUploadAction;
import im.gexin.talk.task.MmsDownloadTask;
import im.gexin.talk.task.MmsRetryAction;
import im.gexin.talk.task.MmsSendTask;
import im.gexin.talk.task.NotifyToggleAction;
import im.gexin.talk.task.OpenChatAction;
import im.gexin.talk.task.PhoneVerifyAction;
import im.gexin.talk.task.ProfileLoadTask;
import im.gexin.talk.task.ReloadAction;
import im.gexin.talk.task.ResendMessageTask;
import im.gexin.talk.task.SessionSyncTask;
import im.gexin.talk.task.SetFlagTask;
import im.gexin.talk.task.SmsSendTask;
import im.gexin.talk.task.SubscribeTask;
import im.gexin.talk.task.SyncSettingAction;
import im.gexin.talk.task.SyncStateAction;
import im.gexin.talk.task.TemplateAction;
import im.gexin.talk.task.TimeRangeSyncAction;
import im.gexin.talk.task.UnbindWeiboAction;
import im.gexin.talk.task.UnbindWeiboExpiresAction;
import im.gexin.talk.task.UrlFetchAction;
import im.gexin.talk.task.WeiboBindAction;
import im.gexin.talk.task.WeiboType;

import java.util.ArrayList;
import java.util.Iterator;

public class ActionReceiver extends BroadcastReceiver {
   GexinMainService service;

   public ActionReceiver(GexinMainService service) {
      this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // A null list means the intent carries no commands; in that case only the "DialogOnPause"
      // action is acted on.
      ArrayList bundles = intent.getParcelableArrayListExtra("bundle");
      if(bundles == null) {
         // With no live SendSmsDialogActivity instance, the pause broadcast is dropped and nothing
         // is started.
         if("DialogOnPause".equals(intent.getAction()) && SendSmsDialogActivity.instance != null) {
            Intent dialogIntent = new Intent(this.service, SendSmsDialogActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
            // service context.
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntent.setAction("smsdialogshow");
            this.service.startActivity(dialogIntent);
         }

      } else {
         Iterator iterator = bundles.iterator();

         while(iterator.hasNext()) {
            Bundle bundle = (Bundle)iterator.next();
            boolean unknownCommand;
            BaseTaskHandler task = null;
            // A bundle without "cmd" reads as -9999. Like every code with no case here (for
            // example 2, 6, 12, 28 and 33), it falls to default, produces no task, and the loop
            // moves on to the next bundle.
            switch(bundle.getInt("cmd", -9999)) {
            // Code -1 re-sends pending state to the UI (updates 37, 33 and 40) and builds a
            // reconnect only when the session state calls for one.
            case -1:
               if(this.service.contactsReady) {
                  this.service.sendUiUpdate(37, null);
               }

               if(BasicDataManager.getInstance().isBit5()) {
                  this.service.sendUiUpdate(33, null);
               }

               // Any positive statusFlags sends UI update 40 with the stored download URL,
               // description and isForce.
               if(BasicDataManager.statusFlags > 0) {
                  Bundle updateInfo = new Bundle();
                  updateInfo.putString("url", BasicDataManager.updateDownloadUrl);
                  // isForce is true only when statusFlags is 2.
                  updateInfo.putBoolean("isForce", BasicDataManager.statusFlags == 2);
                  updateInfo.putString("desc", BasicDataManager.updateDescription);
                  this.service.sendUiUpdate(40, updateInfo);
                  // A value of 1 is cleared after one report, so that prompt goes out once; a
                  // value of 2 is kept and is reported again on every -1 command.
                  if(BasicDataManager.statusFlags == 1) {
                     BasicDataManager.statusFlags = 0;
                  }
               }

               task = null;
               unknownCommand = false;
               // The reconnect is built only when all four conditions hold: not synced, not
               // waiting for network, sessionLast nonzero and loggedOut true. Failing any one
               // leaves task null.
               if(!BasicDataManager.isSynced && !this.service.waitingForNetwork) {
                  task = null;
                  unknownCommand = false;
                  if(BasicDataManager.sessionLast != 0L) {
                     task = null;
                     unknownCommand = false;
                     if(BasicDataManager.loggedOut) {
                        task = new ConnectAction(this.service, true);
                        unknownCommand = false;
                     }
                  }
               }
               break;
            // Code 1 sends UI update 25 only while pendingFlush is set. It then also sends update
            // 80 with the stored version when that version differs from "2.4.6". No task is
            // created.
            case 1:
               unknownCommand = false;
               task = null;
               if(this.service.pendingFlush) {
                  this.service.sendUiUpdate(25, null);
                  unknownCommand = false;
                  task = null;
                  // Because the constant is compared first, a null BasicDataManager.version counts
                  // as different and is sent as null.
                  if(!"2.4.6".equals(BasicDataManager.version)) {
                     Bundle versionInfo = new Bundle();
                     versionInfo.putString("lastGxVersion", BasicDataManager.version);
                     this.service.sendUiUpdate(80, versionInfo);
                     unknownCommand = false;
                     task = null;
                  }
               }
               break;
            // Codes 3 and 21 both build SmsSendTask: code 3 uses the text constructor with
            // bindMsgID, and code 21 uses the attachment constructor with files, mime, mmsID and
            // storage flags.
            case 3:
               // A missing cID or bindMsgID reads as -1, and a missing string reads as null.
               task = new SmsSendTask(this.service, bundle.getInt("cID", -1), bundle.getString("phone"), bundle.getString("content"), bundle.getInt("bindMsgID", -1));
               unknownCommand = false;
               break;
            case 4:
               task = new BackupContactsTask(this.service, null);
               unknownCommand = false;
               break;
            case 5:
               task = new ContactsRecoveryTask(this.service, null);
               unknownCommand = false;
               break;
            case 7:
               task = new DeleteChatMessageTask(this.service, bundle.getInt("msgID", -1), bundle.getBoolean("isSend", false), bundle.getInt("cID", -1));
               unknownCommand = false;
               break;
            case 8:
               task = new MarkReadTask(this.service, bundle.getIntArray("cIDs"));
               unknownCommand = false;
               break;
            // checkOnline defaults to true and openNum to -1 when the sender leaves them out.
            case 9:
               task = new OpenChatAction(this.service, bundle.getInt("cID", -1), bundle.getString("phone"), bundle.getBoolean("checkOnline", true), bundle.getInt("openNum", -1));
               unknownCommand = false;
               break;
            case 10:
               task = new SyncStateAction(this.service);
               unknownCommand = false;
               break;
            case 11:
               task = new ConversationUpdateAction(this.service, bundle.getInt("cID", -1));
               unknownCommand = false;
               break;
            case 13:
               task = new DisconnectTask(this.service);
               unknownCommand = false;
               break;
            // Code 14 builds the same ConnectAction(service, true) as code -1, but without any of
            // code -1's four conditions.
            case 14:
               task = new ConnectAction(this.service, true);
               unknownCommand = false;
               break;
            case 15:
               task = new MessageResendTask(this.service, bundle.getInt("cID", -1), bundle.getInt("msgID", -1));
               unknownCommand = false;
               break;
            // A missing expires_in reads as 0 because getLong is called here without a default.
            case 16:
               task = new WeiboBindAction(this.service, bundle.getString("appuid"), bundle.getString("accessToken"), bundle.getString("refreshtoken"), bundle.getLong("expires_in"));
               unknownCommand = false;
               break;
            // Codes 17 and 24 share UnbindWeiboAction and differ only in the code string and
            // WeiboType passed. Code 46 passes the same "110005" code as code 17, but to
            // UnbindWeiboExpiresAction.
            case 17:
               task = new UnbindWeiboAction(this.service, "110005", WeiboType.SINA);
               unknownCommand = false;
               break;
            case 18:
               task = new SessionSyncTask(this.service);
               unknownCommand = false;
               break;
            case 19:
               task = new ConversationLookupTask(this.service, bundle.getString("phone"));
               unknownCommand = false;
               break;
            case 20:
               task = new ConversationOpenTask(this.service, bundle.getString("content"));
               unknownCommand = false;
               break;
            // The files and mime arrays are passed together; mmsID defaults to -1 and both storage
            // flags default to false.
            case 21:
               task = new SmsSendTask(this.service, bundle.getInt("cID", -1), bundle.getString("phone"), bundle.getStringArray("files"), bundle.getStringArray("mime"), bundle.getLong("mmsID", -1L), bundle.getBoolean("inSD", false), bundle.getBoolean("fileNeedCopy", false), bundle.getString("content"));
               unknownCommand = false;
               break;
            case 22:
               // MmsSendTask takes changePage, which is -1 when absent, alongside the same mmsID
               // and mime keys.
               task = new MmsSendTask(this.service, bundle.getInt("cID", -1), bundle.getString("phone"), bundle.getLong("mmsID", -1L), bundle.getStringArray("mime"), bundle.getInt("changePage", -1));
               unknownCommand = false;
               break;
            case 23:
               task = new UrlFetchAction(this.service);
               unknownCommand = false;
               break;
            case 24:
               task = new UnbindWeiboAction(this.service, "110006", WeiboType.TAOBAO);
               unknownCommand = false;
               break;
            case 25:
               task = new SyncSettingAction(this.service, true);
               unknownCommand = false;
               break;
            case 26:
               task = new MmsRetryAction(this.service, bundle.getInt("cID", -1), bundle.getString("phone"), bundle.getInt("msgID", -1), bundle.getLong("mmsID", -1L));
               unknownCommand = false;
               break;
            // Code 27 only counts: syncCount rises by one and is saved as a string under config
            // slot 19 with key "showBindSinaDialogCount", so a count of 4 becomes 5 and is written
            // as "5". task stays null.
            case 27:
               ++BasicDataManager.syncCount;
               this.service.dataStore.saveConfig(19, "showBindSinaDialogCount", "" + BasicDataManager.syncCount);
               unknownCommand = false;
               break;
            // Codes 29 and 30 differ only in the final flag, true for 29 and false for 30. cID and
            // msgID use getInt without a default here, so absent keys read as 0, not -1 as in the
            // other cases.
            case 29:
               task = new ResendMessageTask(this.service, bundle.getInt("cID"), bundle.getInt("msgID"), true);
               unknownCommand = false;
               break;
            case 30:
               task = new ResendMessageTask(this.service, bundle.getInt("cID"), bundle.getInt("msgID"), false);
               unknownCommand = false;
               break;
            // iddb is read without a default, so it is 0 when missing.
            case 31:
               task = new MmsDownloadTask(this.service, bundle.getInt("cID", -1), bundle.getLong("mmsID", -1L), bundle.getString("fileName"), bundle.getString("destFilePath"), bundle.getInt("iddb"));
               unknownCommand = false;
               break;
            // Both ends of the range default to -1 when absent.
            case 32:
               task = new TimeRangeSyncAction(this.service, bundle.getLong("sTime", -1L), bundle.getLong("eTime", -1L));
               unknownCommand = false;
               break;
            case 34:
               task = new SubscribeTask(this.service);
               unknownCommand = false;
               break;
            case 35:
               task = new ProfileLoadTask(this.service, bundle.getString("geName"), bundle.getBoolean("b"));
               unknownCommand = false;
               break;
            case 36:
               task = new MarkReadAction(this.service, bundle.getInt("cID", -1));
               unknownCommand = false;
               break;
            case 37:
               task = new TemplateAction(this.service, bundle.getInt("tpID", -1));
               unknownCommand = false;
               break;
            // Code 38 always passes the byte 3 as the flag for the given phone.
            case 38:
               task = new SetFlagTask(this.service, bundle.getString("phone"), (byte)3);
               unknownCommand = false;
               break;
            case 39:
               task = new GroupSmsTask(this.service, bundle.getInt("cID", -1), bundle.getStringArray("phones"), bundle.getString("content"));
               unknownCommand = false;
               break;
            // childMsgID is read as a boolean with default false, next to msgID, which is read as
            // an int.
            case 40:
               task = new GroupForwardTask(this.service, bundle.getInt("cID", -1), bundle.getInt("msgID", -1), bundle.getStringArray("phones"), bundle.getString("phone"), bundle.getBoolean("childMsgID", false));
               unknownCommand = false;
               break;
            // item defaults to 1 and value defaults to false.
            case 41:
               task = new NotifyToggleAction(this.service, bundle.getBoolean("value", false), bundle.getInt("item", 1));
               unknownCommand = false;
               break;
            case 42:
               task = new PhoneVerifyAction(this.service, bundle.getString("phone"));
               unknownCommand = false;
               break;
            case 43:
               task = new ReloadAction(this.service);
               unknownCommand = false;
               break;
            case 44:
               task = new MessageUploadAction(this.service, bundle.getString("phone"));
               unknownCommand = false;
               break;
            case 45:
               task = new ListSyncAction(this.service, bundle.getString("selected"));
               unknownCommand = false;
               break;
            case 46:
               task = new UnbindWeiboExpiresAction(this.service, "110005");
               unknownCommand = false;
               break;
            default:
               unknownCommand = true;
            }

            // The task is offered to handlers before it runs on this thread. Exceptions from
            // execute are logged and dropped, so one failing command does not stop later bundles.
            if(task != null) {
               // Because the offer comes before execute, the handler queue holds the task even
               // when execute throws.
               this.service.handlers.offer(task);

               try {
                  task.execute();
               } catch (Exception e) {
                  Log.e("ActionReceiver", "command " + bundle.getInt("cmd", -9999) + " failed", e);
               }
            }
         }

         // Sent once per batch, after every bundle, whether or not any command produced a task; it
         // is not sent when the list was null.
         this.service.sendUiUpdate(-1, null);
      }
   }
}
