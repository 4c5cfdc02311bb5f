package tina.core.io;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import com.gexin.protocol.PublishAckMessage;
import com.gexin.protocol.BasicMessage;
import com.gexin.protocol.DataMessage;
import com.gexin.protocol.DeviceMessage;
import com.gexin.protocol.ExtMessage;
import com.gexin.protocol.ExtendedMessage;
import com.gexin.protocol.FlagMessage;
import com.gexin.protocol.HeartbeatMessage;
import com.gexin.protocol.NotifyMessage;
import com.gexin.protocol.PairMessage;
import com.gexin.protocol.PingMessage;
import com.gexin.protocol.PingMessage2;
import com.gexin.protocol.PongMessage;
import com.gexin.protocol.ReportMessage;
import com.gexin.protocol.RichMessage;
import com.gexin.protocol.StreamMessage;
import com.gexin.protocol.TimeMessage;
import com.gexin.protocol.TimestampMessage;

import tina.core.task.Task;
import tina.core.task.TaskService;
import tina.core.task.schedule.TaskEvent;
import tina.core.task.schedule.TaskEventListener;
import tina.core.task.schedule.TaskScheduler;
import tina.core.task.schedule.TaskSession;
import tina.core.task.schedule.TaskValidator;
import tina.net.codec.message.BaseMessage;

/**
 * The app's one TaskService (getInstance; init(Context) starts it), plus its socket to the
 * messaging server.
 * <p>
 * <b>Tasks and sessions.</b> {@code submit(Task, reset, wake)} and its other names queue a Task;
 * {@code submit(TaskSession)}/{@code addTask(TaskSession)} post a session and
 * {@code shutdown()}/{@code wakeUp()} wake the dispatcher (the processor thread). Posted
 * sessions and failed tasks go, on that thread, to the TaskValidators registered with
 * {@code addValidator}: highest getPriority() first, {@code checkSession(session, this)} /
 * {@code checkTask(task, this)}; true means "not mine, pass it on", false "handled, stop".
 * <p>
 * <b>Socket.</b> {@code submit(url, retries, handler, message, reconnect, timeout, status)} (also
 * named sendRequest, publishWithCallback, publish) sends a message to {@code socket://host:port/}
 * on the socket thread: it opens the connection when none is open (or reconnect is true), trying
 * up to retries times with a connect timeout of timeout seconds, then writes one frame.
 * {@code submit("disConnect://host:port/", 0, null)} closes it.
 * <ul>
 * <li>Frame (both ways, big-endian): {@code [type: 1 byte][body length: ByteCodec.encodeLength
 * varint][body: BaseMessage.encode()]}. {@link #writeFrame} and {@link #readFrame} do this and may
 * be used by a server; readFrame knows the com.gexin.protocol types.</li>
 * <li>Replies: each frame read from the server is decoded to its BaseMessage (a TaskSession whose
 * getProgress() is the type) and posted to the connection's handler (the last non-null handler
 * given for it), then to the other validators when the handler returns true.</li>
 * <li>Status: {@code status.onEvent(TaskEvent.complete)} once the frame is written,
 * {@code status.onEvent(TaskEvent.error)} when it could not be (no connection, write failed, no
 * body); {@code onEvent(TaskEvent.cancel)} goes to the status of the message that opened the
 * connection when the connection is lost or closed by disConnect (not when a reconnect replaces
 * it). Called on the socket threads.</li>
 * </ul>
 */
public class IoService extends TaskService {

	private static IoService instance;

	private static final Map TYPES = new HashMap();

	private final Map connections = new HashMap();

	private final ExecutorService socketThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "IoService-socket");
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized IoService getInstance() {
		if (instance == null) {
			instance = new IoService();
		}
		return instance;
	}

	/** The instance, started with the context (power manager, alarms, processor thread). */
	public static IoService init(Context context) {
		IoService service = getInstance();
		service.start(context);
		return service;
	}

	// ---- sessions

	/** Posts a session for the validators; shutdown() or wakeUp() then wakes the dispatcher. */
	public void submit(TaskSession session) {
		post(null, session);
	}

	public void addTask(TaskSession session) {
		submit(session);
	}

	/** Wakes the dispatcher (same as wakeUp). */
	public void shutdown() {
		wakeUp();
	}

	// ---- tasks

	/**
	 * Queues a task to run at its deadline (set by Task.postpone; 0 runs it at once). reset first
	 * clears its per-run state (Task.reuse), wake also wakes the dispatcher. False when the queue
	 * refuses it (it is already queued).
	 */
	public boolean submit(Task task, boolean reset, boolean wake) {
		if (reset) {
			task.reuse();
		}
		boolean queued = taskQueue.offer(task);
		if (wake) {
			wakeUp();
		}
		return queued;
	}

	public boolean execute(Task task, boolean reset, boolean wake) {
		return submit(task, reset, wake);
	}

	public boolean enqueue(Task task, boolean reset, boolean wake) {
		return submit(task, reset, wake);
	}

	public boolean addDatabaseTask(Task task, boolean reset, boolean wake) {
		return submit(task, reset, wake);
	}

	public boolean submit(Task task, boolean reset) {
		return submit(task, reset, false);
	}

	public boolean submitTask(Task task, boolean reset) {
		return submit(task, reset);
	}

	public boolean send(Task task, boolean reset) {
		return submit(task, reset);
	}

	public boolean addTask(Task task, boolean reset) {
		return submit(task, reset);
	}

	public boolean enqueue(Task task, boolean reset) {
		return submit(task, reset);
	}

	/**
	 * Sets up the task, then queues it and wakes the dispatcher: a timeout of 0 s or more with its
	 * policy (Task.setTimeout), a delay in ms when positive, a nonzero phase and group, the listener
	 * and the result when not null.
	 */
	public boolean submit(Task task, boolean reset, int timeout, int delay, byte phase,
			TaskScheduler policy, TaskEventListener listener, int group, Object result) {
		if (reset) {
			task.reuse();
		}
		if (timeout >= 0) {
			task.setTimeout(timeout, policy);
		}
		if (phase != 0) {
			task.setPhase(phase);
		}
		if (listener != null) {
			task.setListener(listener);
		}
		if (group != 0) {
			task.group = group;
		}
		if (result != null) {
			task.setResult(result);
		}
		if (delay > 0) {
			task.postpone(delay, TimeUnit.MILLISECONDS);
		}
		return submit(task, false, true);
	}

	// ---- socket

	/** Sends a message over the socket to url; see the class comment. */
	public void submit(final String url, final int retries, final TaskValidator handler,
			final BaseMessage message, final boolean reconnect, final int timeout,
			final TaskEventListener status) {
		socketThread.execute(new Runnable() {
			@Override
			public void run() {
				send(url, retries, handler, message, reconnect, timeout, status);
			}
		});
	}

	public void sendRequest(String url, int retries, TaskValidator handler, BaseMessage message,
			boolean reconnect, int timeout, TaskEventListener status) {
		submit(url, retries, handler, message, reconnect, timeout, status);
	}

	public void publishWithCallback(String url, int retries, TaskValidator handler,
			BaseMessage message, boolean reconnect, int timeout, TaskEventListener status) {
		submit(url, retries, handler, message, reconnect, timeout, status);
	}

	/** Sends without a status callback, with a 30 s connect timeout. */
	public void publish(String url, int retries, TaskValidator handler, BaseMessage message,
			boolean reconnect) {
		submit(url, retries, handler, message, reconnect, 30, null);
	}

	/**
	 * With a "disConnect://host:port/" url, closes the connection to host:port; with a socket url,
	 * opens it (no message is sent).
	 */
	public void submit(final String url, final int retries, final TaskValidator handler) {
		socketThread.execute(new Runnable() {
			@Override
			public void run() {
				URI uri = URI.create(url);
				if ("disConnect".equalsIgnoreCase(uri.getScheme())) {
					Connection c;
					synchronized (connections) {
						c = (Connection) connections.remove(key(uri));
					}
					if (c != null) {
						c.close();
						report(c.opener, TaskEvent.cancel);
					}
				} else {
					send(url, retries, handler, null, false, 30, null);
				}
			}
		});
	}

	private static String key(URI uri) {
		return uri.getHost() + ":" + uri.getPort();
	}

	/** Runs on the socket thread. */
	void send(String url, int retries, TaskValidator handler, BaseMessage message,
			boolean reconnect, int timeout, TaskEventListener status) {
		URI uri = URI.create(url);
		String key = key(uri);
		Connection c;
		synchronized (connections) {
			c = (Connection) connections.get(key);
			if (c != null && (reconnect || c.closed)) {
				connections.remove(key);
			} else if (c != null) {
				if (handler != null) {
					c.handler = handler;
				}
			}
		}
		if (c != null && reconnect) {
			c.close();
		}
		if (c == null || c.closed || reconnect) {
			c = null;
			for (int i = 0; i < Math.max(retries, 1) && c == null; i++) {
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), timeout * 1000);
					c = new Connection(this, socket, handler, status);
				} catch (IOException ex) {
					try {
						socket.close();
					} catch (IOException ignored) {
					}
				}
			}
			if (c == null) {
				report(status, TaskEvent.error);
				return;
			}
			synchronized (connections) {
				connections.put(key, c);
			}
			c.start();
		}
		if (message == null) {
			return;
		}
		try {
			synchronized (c) {
				writeFrame(c.out, message);
			}
			report(status, TaskEvent.complete);
		} catch (IOException ex) {
			synchronized (connections) {
				if (connections.get(key) == c) {
					connections.remove(key);
				}
			}
			c.close();
			report(status, TaskEvent.error);
		}
	}

	static void report(TaskEventListener status, TaskEvent event) {
		if (status != null) {
			status.onEvent(event);
		}
	}

	/** Writes one frame: type, varint body length, body. IOException when encode gives no body. */
	public static void writeFrame(OutputStream out, BaseMessage message) throws IOException {
		byte[] body = message.encode();
		if (body == null) {
			throw new IOException("message " + message.type + " has no body");
		}
		out.write(message.type);
		out.write(ByteCodec.encodeLength(body.length));
		out.write(body);
		out.flush();
	}

	/**
	 * Reads one frame and decodes it. Null for a type that is not known (its body is skipped);
	 * EOFException at the end of the stream.
	 */
	public static BaseMessage readFrame(InputStream in) throws IOException {
		int type = in.read();
		if (type < 0) {
			throw new EOFException();
		}
		int length = 0;
		int b;
		do {
			b = in.read();
			if (b < 0) {
				throw new EOFException();
			}
			length = (length << 7) | (b & 0x7F);
		} while ((b & 0x80) != 0);
		byte[] body = new byte[length];
		new DataInputStream(in).readFully(body);
		Class cls = (Class) TYPES.get(Integer.valueOf(type));
		if (cls == null) {
			return null;
		}
		BaseMessage message;
		try {
			message = (BaseMessage) cls.newInstance();
		} catch (Exception ex) {
			return null;
		}
		message.decode(body);
		return message;
	}

	/** An open socket and its reader thread. */
	static final class Connection extends Thread {
		final IoService service;
		final Socket socket;
		final OutputStream out;
		volatile TaskValidator handler;
		final TaskEventListener opener;
		volatile boolean closed;

		Connection(IoService service, Socket socket, TaskValidator handler, TaskEventListener opener)
				throws IOException {
			super("IoService-reader");
			setDaemon(true);
			this.service = service;
			this.socket = socket;
			this.out = new BufferedOutputStream(socket.getOutputStream());
			this.handler = handler;
			this.opener = opener;
		}

		@Override
		public void run() {
			try {
				InputStream in = socket.getInputStream();
				for (;;) {
					BaseMessage message;
					try {
						message = readFrame(in);
					} catch (RuntimeException ex) {
						// a body that does not decode is dropped
						continue;
					}
					if (message != null) {
						service.post(handler, message);
						service.wakeUp();
					}
				}
			} catch (IOException ex) {
				// end of stream or closed
			}
			if (!closed) {
				close();
				report(opener, TaskEvent.cancel);
			}
		}

		void close() {
			closed = true;
			try {
				socket.close();
			} catch (IOException ex) {
			}
		}
	}

	static {
		Class[] classes = { NotifyMessage.class, PairMessage.class, TimeMessage.class,
				PingMessage.class, PongMessage.class, BasicMessage.class, HeartbeatMessage.class,
				FlagMessage.class, PingMessage2.class, RichMessage.class, ReportMessage.class,
				TimestampMessage.class, ExtMessage.class, ExtendedMessage.class, DataMessage.class,
				DeviceMessage.class, StreamMessage.class, PublishAckMessage.class };
		for (Class cls : classes) {
			try {
				TYPES.put(Integer.valueOf(((BaseMessage) cls.newInstance()).type), cls);
			} catch (Exception ex) {
			}
		}
	}
}
