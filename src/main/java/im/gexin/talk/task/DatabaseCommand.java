package im.gexin.talk.task;

import android.database.sqlite.SQLiteDatabase;

import com.gexin.im.GexinMainService;

import im.gexin.talk.d.db.CommandTask;
import im.gexin.talk.d.db.DatabaseTask;

import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;

/**
 * A command whose work is done on the database (load, in a LoadTask): it ends when the load has
 * run (its follow-up, loaded, comes back) or failed; cleanup reports what it found.
 */
abstract class DatabaseCommand extends BaseTaskHandler {

    CommandTask loaded;

    DatabaseCommand(GexinMainService service) {
        super(service);
    }

    /** Runs on the database thread. */
    abstract void load(SQLiteDatabase db);

    /** Queues the load. */
    void submitLoad() {
        loaded = new CommandTask(0);
        service.ioService.submit(new LoadTask(this, loaded), false, true);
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
        if (!(task instanceof LoadTask) || ((LoadTask) task).followUp != loaded)
            return true;
        finish();
        return false;
    }

    static class LoadTask extends DatabaseTask {
        final DatabaseCommand owner;

        LoadTask(DatabaseCommand owner, CommandTask followUp) {
            super(owner.service, followUp);
            this.owner = owner;
        }

        @Override
        public void execute() {
            owner.load(db);
        }
    }
}
