package tina.core.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gexin.protocol.PingMessage;
import com.gexin.protocol.PongMessage;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskEvent;
import tina.core.task.schedule.TaskEventListener;
import tina.core.task.schedule.TaskSession;
import tina.core.task.schedule.TaskValidator;
import tina.net.codec.message.BaseMessage;

@RunWith(RobolectricTestRunner.class)
public class IoServiceTest {

	/** Records what reaches it; passes everything on (returns true) unless told to take it. */
	static final class Recorder implements TaskValidator {
		final BlockingQueue seen = new LinkedBlockingQueue();
		final long priority;
		final boolean take;

		Recorder(long priority, boolean take) {
			this.priority = priority;
			this.take = take;
		}

		public boolean isRunnable() {
			return true;
		}

		public boolean checkSession(TaskSession session, TaskService service) {
			seen.add(session);
			return !take;
		}

		public boolean checkTask(Task task, TaskService service) {
			seen.add(task);
			return !take;
		}

		public long getPriority() {
			return priority;
		}
	}

	static final class Status implements TaskEventListener {
		final BlockingQueue events = new LinkedBlockingQueue();

		public void onEvent(TaskEvent event) {
			events.add(event);
		}

		public void onEventValue(TaskEvent event, int value) {
		}

		public void onEventStep(TaskEvent event, int step) {
		}
	}

	static final class FailingTask extends Task {
		FailingTask() {
			super(0);
		}

		@Override
		public void begin() {
			throw new IllegalStateException("no database");
		}

		@Override
		protected void doWork() {
		}

		@Override
		public int getProgress() {
			return 1;
		}
	}

	/** Stopped, so it goes to the worker pool; keeps the thread it ran on and logs its name. */
	static final class PoolTask extends Task {
		final String name;
		final BlockingQueue log;
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		final boolean blocks;
		volatile Thread ranOn;

		PoolTask(int group, String name, BlockingQueue log, boolean blocks) {
			super(group);
			this.name = name;
			this.log = log;
			this.blocks = blocks;
			stopped = true;
		}

		@Override
		public void begin() throws InterruptedException {
			ranOn = Thread.currentThread();
			started.countDown();
			if (blocks) {
				release.await(5, TimeUnit.SECONDS);
			}
			log.add(name);
		}

		@Override
		protected void doWork() {
		}

		@Override
		public int getProgress() {
			return 2;
		}
	}

	@Test
	public void groupedTaskHandedToAnIdleWorkerKeepsItsGroupOnThatThread() throws Exception {
		IoService io = IoService.init(RuntimeEnvironment.getApplication());
		BlockingQueue log = new LinkedBlockingQueue();
		// an ungrouped task leaves its worker idle, waiting for the next handoff
		PoolTask idle = new PoolTask(0, "idle", log, false);
		io.submit(idle, false, true);
		assertEquals("idle", log.poll(5, TimeUnit.SECONDS));
		long end = System.currentTimeMillis() + 5000L;
		while (idle.ranOn.getState() != Thread.State.TIMED_WAITING) {
			assertTrue("worker never went idle", System.currentTimeMillis() < end);
			Thread.sleep(5L);
		}

		PoolTask a = new PoolTask(4711, "A", log, true);
		PoolTask b = new PoolTask(4711, "B", log, false);
		io.submit(a, false, true);
		assertTrue(a.started.await(5, TimeUnit.SECONDS));
		io.submit(b, false, true);
		a.release.countDown();
		Object first = log.poll(5, TimeUnit.SECONDS);
		Object second = log.poll(5, TimeUnit.SECONDS);
		assertSame(a.ranOn, b.ranOn);
		assertEquals("A", first);
		assertEquals("B", second);
	}

	@Test
	public void pingGetsPongAndLostConnectionIsReported() throws Exception {
		IoService io = IoService.init(RuntimeEnvironment.getApplication());
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Recorder handler = new Recorder(0, true);
		Status status = new Status();
		PingMessage ping = new PingMessage();
		ping.seqId = 9;
		io.sendRequest("socket://127.0.0.1:" + server.getLocalPort() + "/", 3, handler, ping, false, 30,
				status);

		Socket client = server.accept();
		BaseMessage got = IoService.readFrame(client.getInputStream());
		assertTrue(got instanceof PingMessage);
		PongMessage pong = new PongMessage();
		pong.seqId = ((PingMessage) got).seqId;
		OutputStream out = client.getOutputStream();
		IoService.writeFrame(out, pong);

		Object reply = handler.seen.poll(5, TimeUnit.SECONDS);
		assertTrue(reply instanceof PongMessage);
		assertEquals(9, ((PongMessage) reply).seqId);
		assertEquals(11, ((PongMessage) reply).getProgress());
		assertSame(TaskEvent.complete, status.events.poll(5, TimeUnit.SECONDS));

		// the server drops the connection: the status of the message that opened it hears
		client.close();
		server.close();
		assertSame(TaskEvent.cancel, status.events.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void sessionsAndFailedTasksGoToValidatorsByPriority() throws Exception {
		IoService io = IoService.init(RuntimeEnvironment.getApplication());
		Recorder first = new Recorder(Long.MAX_VALUE, false);
		Recorder last = new Recorder(Long.MAX_VALUE - 1, true);
		Recorder never = new Recorder(Long.MAX_VALUE - 2, true);
		io.addValidator(never);
		io.addValidator(last);
		io.addValidator(first);
		try {
			PingMessage event = new PingMessage();
			io.submit(event);
			io.shutdown();
			assertSame(event, first.seen.poll(5, TimeUnit.SECONDS));
			assertSame(event, last.seen.poll(5, TimeUnit.SECONDS));

			FailingTask task = new FailingTask();
			assertTrue(io.submit(task, false, true));
			assertSame(task, first.seen.poll(5, TimeUnit.SECONDS));
			assertSame(task, last.seen.poll(5, TimeUnit.SECONDS));
			assertTrue(never.seen.isEmpty());
		} finally {
			io.remove(first);
			io.remove(last);
			io.remove(never);
		}
	}
}
