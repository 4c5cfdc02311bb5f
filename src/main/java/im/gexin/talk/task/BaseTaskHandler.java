package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;

/**
 * One command of the pages (ActionReceiver). ActionReceiver adds it to the service's handlers and
 * calls execute, which runs it. While it waits it sees every posted session (onEvent) and failed
 * task (onTaskFailed); returning false takes it. finish ends it: it leaves the handlers and
 * cleanup reports the outcome.
 */
public abstract class BaseTaskHandler {

    protected GexinMainService service;

    private volatile boolean finished;

    public BaseTaskHandler(GexinMainService service) {
        this.service = service;
    }

    public abstract void run();

    public abstract void cleanup();

    public void execute() {
        if (!finished)
            run();
        // a command that finished before or while it ran waits for nothing
        if (finished)
            service.handlers.remove(this);
    }

    public final void finish() {
        if (finished)
            return;
        finished = true;
        service.handlers.remove(this);
        cleanup();
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean onEvent(TaskSession session, TaskService source) {
        return true;
    }

    public boolean onTaskFailed(Task task, TaskService source) {
        return true;
    }
}
