package tina.core.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import tina.core.task.schedule.TaskSession;
import tina.core.task.schedule.TaskValidator;

/**
 * Runs Tasks from a TaskQueue on one processor thread (stopped tasks go to the worker pool) and
 * hands posted TaskSessions and failed Tasks to the registered TaskValidators: highest
 * getPriority() first, skipping those that are not runnable, until one returns false (handled).
 * All of that dispatch happens on the processor thread, after each task and whenever it is woken.
 */
public class TaskService {

	/** Pending tasks: earliest deadline first, then in the order they were queued. */
	public final TaskQueue taskQueue;

	/** Failed tasks waiting for dispatch to TaskValidator.checkTask. */
	public final Queue errorQueue = new ConcurrentLinkedQueue();

	final Queue sessionQueue = new ConcurrentLinkedQueue();

	final List validators = new ArrayList();

	public PowerManager powerManager;

	/** When set, the processor also sets an alarm for the head task's deadline (the device may sleep). */
	public boolean useAlarm;

	ProcessorThread processor;

	private Context context;

	private PendingIntent alarmIntent;

	private AlarmReceiver alarmReceiver;

	public TaskService() {
		taskQueue = new TaskQueue(new DeadlineComparator(), this);
		Task.service = this;
	}

	/**
	 * Takes the power and alarm services from the context (again when started anew with another
	 * context) and starts the processor thread once.
	 */
	public synchronized void start(Context context) {
		if (alarmReceiver != null) {
			try {
				this.context.unregisterReceiver(alarmReceiver);
			} catch (IllegalArgumentException ex) {
				// the earlier context no longer holds it
			}
			alarmReceiver = null;
		}
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
		String action = "tina.core.task.ALARM." + this.context.getPackageName();
		Intent intent = new Intent(action).setPackage(this.context.getPackageName());
		alarmIntent = PendingIntent.getBroadcast(this.context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmReceiver = new AlarmReceiver(this);
		this.context.registerReceiver(alarmReceiver, new IntentFilter(action),
				Context.RECEIVER_NOT_EXPORTED);
		useAlarm = true;
		if (processor == null) {
			processor = new ProcessorThread(this);
			processor.start();
		}
	}

	/** Registers a validator for posted sessions and failed tasks. */
	public void addValidator(TaskValidator validator) {
		synchronized (validators) {
			if (!validators.contains(validator)) {
				validators.add(validator);
			}
		}
	}

	/** Posts a session; it reaches target first (when not null), then the validators. */
	public void post(TaskValidator target, TaskSession session) {
		sessionQueue.offer(new Object[] { target, session });
	}

	/** Wakes the processor thread so that it dispatches what was posted. */
	public void wakeUp() {
		Thread t = processor;
		if (t != null) {
			t.interrupt();
		}
	}

	public void addErrorTask(Task task) {
		errorQueue.offer(task);
	}

	/** Hands failed tasks to the validators; from another thread it wakes the processor to do it. */
	public void dispatchErrors() {
		if (Thread.currentThread() != processor) {
			wakeUp();
			return;
		}
		Task task;
		while ((task = (Task) errorQueue.poll()) != null) {
			TaskValidator[] list = sortedValidators();
			for (int i = 0; i < list.length; i++) {
				if (list[i].isRunnable() && !checkTask(list[i], task)) {
					break;
				}
			}
		}
	}

	/** Called on the processor thread after each task and on each wake: dispatches sessions and errors. */
	public void afterProcess() {
		Object[] posted;
		while ((posted = (Object[]) sessionQueue.poll()) != null) {
			TaskValidator target = (TaskValidator) posted[0];
			TaskSession session = (TaskSession) posted[1];
			if (target != null && !checkSession(target, session)) {
				continue;
			}
			TaskValidator[] list = sortedValidators();
			for (int i = 0; i < list.length; i++) {
				if (list[i] != target && list[i].isRunnable() && !checkSession(list[i], session)) {
					break;
				}
			}
		}
		dispatchErrors();
	}

	/** A validator that throws passes the session on, and the processor thread goes on. */
	private boolean checkSession(TaskValidator validator, TaskSession session) {
		try {
			return validator.checkSession(session, this);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			return true;
		}
	}

	private boolean checkTask(TaskValidator validator, Task task) {
		try {
			return validator.checkTask(task, this);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			return true;
		}
	}

	/** Sets a wake-up alarm at the given time (ms) that wakes the processor. */
	public void setAlarm(long time) {
		if (context == null) {
			return;
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, time, alarmIntent);
	}

	/** Removes a validator, a queued task or a posted session. */
	public void remove(Object o) {
		synchronized (validators) {
			validators.remove(o);
		}
		if (o instanceof Task) {
			taskQueue.lock.lock();
			try {
				taskQueue.tasks.remove(o);
			} finally {
				taskQueue.lock.unlock();
			}
		}
		for (Object p : sessionQueue) {
			if (((Object[]) p)[1] == o) {
				sessionQueue.remove(p);
			}
		}
	}

	private TaskValidator[] sortedValidators() {
		TaskValidator[] list;
		synchronized (validators) {
			list = (TaskValidator[]) validators.toArray(new TaskValidator[validators.size()]);
		}
		java.util.Arrays.sort(list, new Comparator() {
			@Override
			public int compare(Object a, Object b) {
				long pa = ((TaskValidator) a).getPriority();
				long pb = ((TaskValidator) b).getPriority();
				return pa > pb ? -1 : pa < pb ? 1 : 0;
			}
		});
		return list;
	}

	static final class DeadlineComparator implements Comparator {
		@Override
		public int compare(Object a, Object b) {
			if (a == b) {
				return 0;
			}
			Task ta = (Task) a;
			Task tb = (Task) b;
			if (ta.deadline != tb.deadline) {
				return ta.deadline < tb.deadline ? -1 : 1;
			}
			return ta.order < tb.order ? -1 : ta.order > tb.order ? 1 : 0;
		}
	}

	static final class AlarmReceiver extends BroadcastReceiver {
		final TaskService service;

		AlarmReceiver(TaskService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			service.wakeUp();
		}
	}
}
