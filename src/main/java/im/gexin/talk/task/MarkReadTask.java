/*
 * Removes the conversations whose ids are given and cancels their notifications. run only submits
 * a marker session to IoService, and the real work happens when onEvent receives that same marker
 * back. noSessionRetry stays true from that point until cleanup resets it. cleanup then reports 19
 * if the store removed at least one conversation and 20 otherwise.
 */
package im.gexin.talk.task;

import android.app.NotificationManager;
import android.content.Context;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Conversation;

import tina.core.io.IoService;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;

public class MarkReadTask extends BaseTaskHandler {

    public MarkReadTask(GexinMainService service, int[] ids) {
        super(service);
        this.ids = ids;
    }

    int[] ids;
    private static TaskSession noopListener = new NoopTaskListener();
    boolean anyDeleted;

    @Override
    public void run() {
        IoService.getInstance().submit(noopListener);
        IoService.getInstance().shutdown();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean onEvent(TaskSession event, TaskService service) {
        // Only the shared marker instance is handled here, and handling it returns false. Any
        // other event returns true.
        if (event == noopListener) {
            if (ids != null) {
                this.service.noSessionRetry = true;
                // Reset once before the loop, so cleanup reports whether any id in the array
                // was removed.
                anyDeleted = false;
                for (int i : ids) {
                    Conversation conversation = this.service.conversationStore.getContactById(i);
                    if (conversation != null) {
                        ((NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE))
                                .cancel("gxmsg" + i, 79);
                        anyDeleted |= this.service.conversationStore.removeContact(conversation);
                        this.service.messageManager.deleteContact(conversation);
                        conversation.clearAll();
                    }
                }
            }
            finish();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void cleanup() {
        service.noSessionRetry = false;
        if (anyDeleted)
            service.sendUiUpdate(19, null);
        else
            service.sendUiUpdate(20, null);
    }

}
