package im.gexin.talk.task;

import android.database.sqlite.SQLiteDatabase;

import com.gexin.im.GexinMainService;

import im.gexin.talk.d.db.CommandTask;

import java.util.ArrayList;
import java.util.List;

import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;

/**
 * More chats for the list (cmd 10): the next stored conversations are loaded; UI 27 shows them,
 * UI 28 tells that there are no more.
 */
public class SyncStateAction extends DatabaseCommand {

    CommandTask started;
    boolean loading;
    /** Deletions (MarkReadTask's events) that came while the load ran: they go on after it. */
    List held = new ArrayList();
    int count;

    public SyncStateAction(GexinMainService service) {
        super(service);
    }

    /**
     * The load reads the stored rows past the chats in memory, while a deletion (cmd 8,
     * MarkReadTask) drops chats from memory at once and their rows later: so the load waits for a
     * deletion in progress, and a deletion waits for the load that runs.
     */
    @Override
    public void run() {
        started = new CommandTask(0);
        service.ioService.submit(started);
        service.ioService.shutdown();
    }

    @Override
    public boolean onEvent(TaskSession session, TaskService source) {
        if (session == started) {
            for (Object handler : service.handlers)
                if (handler instanceof MarkReadTask && !((MarkReadTask) handler).isFinished()) {
                    // asks again after the database tasks queued so far (not loading yet, this
                    // load loads nothing)
                    service.ioService.submit(new LoadTask(this, started), false, true);
                    return false;
                }
            loading = true;
            submitLoad();
            return false;
        }
        if (loading && session instanceof NoopTaskListener) {
            held.add(session);
            return false;
        }
        return super.onEvent(session, source);
    }

    @Override
    void load(SQLiteDatabase db) {
        if (loading)
            count = service.conversationStore.loadMoreContacts(db, null);
    }

    @Override
    public void cleanup() {
        for (Object session : held)
            service.ioService.submit((TaskSession) session);
        service.ioService.shutdown();
        service.sendUiUpdate(count > 0 ? 27 : 28, null);
    }
}
