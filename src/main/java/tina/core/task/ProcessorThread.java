/*
 * Loops on the service's task queue on one foreground-priority thread, taking each task and
 * cancelling it. A stopped task goes to a worker pool that is created on first use; any other task
 * runs inline, and the thread puts it back in the queue if it ends neither ready nor executing.
 * The state variable carries the step between turns: 1 takes the next task, and -1 dispatches the
 * one just taken.
 */
package tina.core.task;

final class ProcessorThread extends Thread {

	final TaskService service;

	volatile boolean running;

	WorkerPool workerPool;
	
	public ProcessorThread(TaskService service) {
		this.running = true;
		this.service = service;
		setName("taskService-processor");
	}

	@Override
	public final void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
		TaskQueue queue = service.taskQueue;
		int state = 1;
		Task task = null;
		while (running) {
			switch (state) {
				// State -1 falls through into case 0 when the task is not stopped, so the inline
				// run starts right after cancel.
				case -1:
					task.cancel();
					if (task.isStopped()) {
						// stopped tasks are handed to the worker pool
						if (workerPool == null) {
							workerPool = new WorkerPool(service);
						}
						workerPool.execute(task);
						state = 1;
						task = null;
						continue;
					}
					// otherwise the task runs on this thread
				case 0:
					try {
						task.begin();
						task.onStart();
						task.checkState();
					} catch (Exception ex) {
						task.failed = true;
						task.error = ex;
						task.notifyError();
						task.schedule();
						service.errorQueue.offer(task);
					} finally {
						service.afterProcess();
						if (!task.failed) {
							task.recycle();
						}
						// A task that is neither ready nor executing after its run, as checkState
						// leaves suspended or repeating ones, goes back into the queue with
						// runCount reset.
						if (!(task.ready || task.executing)) {
							task.runCount = 0;
							queue.offer(task);
						}
					}
					state = 1;
					task = null;
					break;
				case 1:
					break;
			}
			try {
				task = queue.take();
			} catch (InterruptedException ex) {
				// do nothing
			}
			if (task != null) {
				// Tasks that are already ready or finished are dropped rather than run again.
				if (task.ready || task.finished) {
					task = null;
				} else {
					state = -1;
				}
				continue;
			}
			// This is reached only when take was interrupted, because task was set to null before
			// the call.
			service.afterProcess();
			state = 1;
		}
		queue.clear();
	}
	
}
