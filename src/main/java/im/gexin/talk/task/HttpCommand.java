package im.gexin.talk.task;

import com.gexin.im.GexinMainService;

import im.gexin.talk.d.net.HttpJob;
import im.gexin.talk.d.net.HttpTask;

import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskSession;

/**
 * A command that makes one request to the HTTP API: it ends when the parsed reply comes back
 * (success is the request's) or when the request fails (success false); cleanup reports it.
 */
abstract class HttpCommand extends BaseTaskHandler {

    HttpJob request;
    HttpTask connectTask;
    boolean success;

    HttpCommand(GexinMainService service) {
        super(service);
    }

    void send(HttpJob job) {
        request = job;
        connectTask = new HttpTask(job);
        service.ioService.submit(connectTask, false, true);
    }

    @Override
    public boolean onEvent(TaskSession session, TaskService source) {
        if (session != request)
            return true;
        success = request.success;
        finish();
        return false;
    }

    @Override
    public boolean onTaskFailed(Task task, TaskService source) {
        if (task != connectTask)
            return true;
        success = false;
        finish();
        return false;
    }
}
