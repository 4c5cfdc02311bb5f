package im.gexin.talk.task;

import android.content.Context;

import com.gexin.im.GexinMainService;

import im.gexin.talk.d.db.CommandTask;
import im.gexin.talk.d.db.DatabaseTask;

import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;

/**
 * More chats for the list (cmd 10): the next stored conversations are loaded; UI 27 shows them,
 * UI 28 tells that there are no more.
 */
public class SyncStateAction extends BaseTaskHandler {

    CommandTask loaded;
    int count;

    public SyncStateAction(GexinMainService service) {
        super(service);
    }

    @Override
    public void run() {
        loaded = new CommandTask(0);
        service.ioService.submit(new ConversationsLoadTask(this, service, loaded), false, true);
    }

    @Override
    public boolean onEvent(TaskSession session, TaskService source) {
        if (session != loaded)
            return true;
        finish();
        return false;
    }

    @Override
    public boolean onTaskFailed(Task task, TaskService source) {
        if (!(task instanceof ConversationsLoadTask) || ((ConversationsLoadTask) task).followUp != loaded)
            return true;
        finish();
        return false;
    }

    @Override
    public void cleanup() {
        service.sendUiUpdate(count > 0 ? 27 : 28, null);
    }

    static class ConversationsLoadTask extends DatabaseTask {
        final SyncStateAction owner;

        ConversationsLoadTask(SyncStateAction owner, Context context, CommandTask followUp) {
            super(context, followUp);
            this.owner = owner;
        }

        @Override
        public void execute() {
            owner.count = owner.service.conversationStore.loadMoreContacts(db, cursor);
        }
    }
}
