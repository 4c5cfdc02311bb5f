package im.gexin.talk.task;

import android.content.Context;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.Conversation;
import im.gexin.talk.d.db.CommandTask;
import im.gexin.talk.d.db.DatabaseTask;

import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;

/**
 * Older history of a chat (cmd 11): the next page of its stored messages is loaded; UI 30 shows
 * them, UI 31 ends the loading.
 */
public class ConversationUpdateAction extends BaseTaskHandler {

    int conversationId;
    Conversation conversation;
    CommandTask loaded;
    int count;

    public ConversationUpdateAction(GexinMainService service, int conversationId) {
        super(service);
        this.conversationId = conversationId;
    }

    @Override
    public void run() {
        conversation = service.conversationStore.getContactById(conversationId);
        if (conversation == null) {
            finish();
            return;
        }
        loaded = new CommandTask(0);
        service.ioService.submit(new HistoryLoadTask(this, service, loaded), false, true);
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
        if (!(task instanceof HistoryLoadTask) || ((HistoryLoadTask) task).followUp != loaded)
            return true;
        finish();
        return false;
    }

    @Override
    public void cleanup() {
        if (count > 0)
            service.sendUiUpdate(30, null);
        service.sendUiUpdate(31, null);
    }

    static class HistoryLoadTask extends DatabaseTask {
        final ConversationUpdateAction owner;

        HistoryLoadTask(ConversationUpdateAction owner, Context context, CommandTask followUp) {
            super(context, followUp);
            this.owner = owner;
        }

        @Override
        public void execute() {
            owner.count = owner.service.conversationStore.loadMessages(owner.conversation, db, cursor);
        }
    }
}
