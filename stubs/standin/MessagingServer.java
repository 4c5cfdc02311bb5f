// Stand-in for the app's own messaging server (ServerConfig.serverUrl, a socket:// address) and
// its HTTP API (BasicDataManager.apiUrl api.php?action=..., ContactSyncTask.syncUrl, the MMS files
// under BasicDataManager.serverUrl): on 127.0.0.1, it pairs devices, answers pings, acknowledges
// (but texts to the numbers it holds acks back for) and relays published texts and MMS notices to
// the paired client of the number they are addressed to, tells the addressee of uploaded MMS files
// (a "pushmms" notice), pushes requests (JSON notices) to a number, and keeps what the clients send
// over HTTP (profile, nickname, bindings and their switches, contacts backups, uploaded SMS, MMS
// files, given back whole by getmms) to answer the later calls from it; its sign-in page (the
// address appuserauth gives) binds the account id entered there.
package standin;

import com.gexin.protocol.PublishAckMessage;
import com.gexin.protocol.BasicMessage;
import com.gexin.protocol.ExtMessage;
import com.gexin.protocol.ExtendedMessage;
import com.gexin.protocol.PairMessage;
import com.gexin.protocol.PingMessage;
import com.gexin.protocol.PongMessage;
import com.gexin.protocol.RichMessage;
import com.gexin.protocol.TimestampMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import im.gexin.talk.task2.MmsTextCodec;

import tina.core.io.IoService;
import tina.net.codec.message.BaseMessage;

public final class MessagingServer {

	/** One paired device: its session id, number and the profile and bindings it set. */
	static final class Account {
		final long session;
		final String number;
		String nick;
		String vcard;
		long modifyTime;
		final Map binds = new HashMap(); // app key -> the token lines it bound with
		final Map lists = new HashMap(); // app key -> "1,2"
		final List sms = new ArrayList();
		final List pending = new ArrayList(); // relayed while offline
		volatile Client client;

		Account(long session, String number) {
			this.session = session;
			this.number = number;
		}
	}

	private ServerSocket socketServer;
	private HttpServer httpServer;
	private ExecutorService executor;
	private final Map numbers = new HashMap(); // subscriber id -> number
	private final Map accounts = new LinkedHashMap(); // number -> Account
	private final Map backups = new HashMap(); // backup account name -> List of page texts
	private final Map mms = new HashMap(); // mms id -> the uploaded stream
	private long nextSession = 100001;

	/** Numbers whose texts the server holds back the ack of (as when they are not taken yet). */
	public final Set unacknowledged = new CopyOnWriteArraySet();

	/** Texts and notices the clients published, in order. */
	public final List published = new CopyOnWriteArrayList();

	/** Starts both servers on 127.0.0.1 (0 = any free port). */
	public static MessagingServer start(int socketPort, int httpPort) throws IOException {
		MessagingServer server = new MessagingServer();
		server.executor = Executors.newCachedThreadPool();
		server.socketServer = new ServerSocket(socketPort, 16, InetAddress.getLoopbackAddress());
		server.executor.execute(server.new Acceptor());
		server.httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 16);
		server.httpServer.setExecutor(server.executor);
		server.httpServer.createContext("/", server.new Api());
		server.httpServer.start();
		return server;
	}

	public void stop() throws IOException {
		httpServer.stop(0);
		socketServer.close();
		synchronized (this) {
			for (Object a : accounts.values()) {
				Client c = ((Account) a).client;
				if (c != null)
					c.close();
			}
		}
		executor.shutdownNow();
	}

	/** socket://127.0.0.1:port/ */
	public String socketUrl() {
		return "socket://127.0.0.1:" + socketServer.getLocalPort() + "/";
	}

	/** http://127.0.0.1:port/api.php */
	public String apiUrl() {
		return "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/api.php";
	}

	/** The folder of the MMS files: http://127.0.0.1:port/mms/ */
	public String mmsUrl() {
		return "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/mms/";
	}

	/** The number of a subscriber (what its registering SMS told the real server). */
	public synchronized void register(String subscriberId, String number) {
		numbers.put(subscriberId, number);
	}

	/** The session id of the number, 0 when it never paired. */
	public synchronized long session(String number) {
		Account a = (Account) accounts.get(number);
		return a == null ? 0 : a.session;
	}

	/** The contacts backed up under this account name, as vCard text. */
	public synchronized String backup(String account) {
		List pages = (List) backups.get(account);
		StringBuilder sb = new StringBuilder();
		if (pages != null)
			for (Object page : pages)
				sb.append(page);
		return sb.toString();
	}

	private synchronized Account pair(Client client, PairMessage pair) {
		String number = (String) numbers.get(pair.subscriberId);
		if (number == null)
			number = pair.subscriberId;
		Account a = (Account) accounts.get(number);
		if (a == null) {
			a = new Account(nextSession++, number);
			accounts.put(number, a);
		}
		a.client = client;
		return a;
	}

	private synchronized Account bySession(String session) {
		for (Object o : accounts.values()) {
			Account a = (Account) o;
			if (String.valueOf(a.session).equals(session))
				return a;
		}
		return null;
	}

	/** Sends to the client of the number now, or when it pairs next. */
	private void relay(String number, BaseMessage message) {
		Account a;
		synchronized (this) {
			a = (Account) accounts.get(number);
			if (a == null) {
				a = new Account(nextSession++, number);
				accounts.put(number, a);
			}
			if (a.client == null) {
				a.pending.add(message);
				return;
			}
		}
		a.client.send(message);
	}

	/** Pushes a notice or a request (JSON) to the client of the number, from the number from. */
	public void push(String from, String number, String json) {
		ExtMessage notice = new ExtMessage();
		notice.text = from;
		notice.payload = json;
		relay(normalize(number), notice);
	}

	/** The number as the app keys it (MmsTextCodec). */
	static String normalize(String number) {
		return MmsTextCodec.normalizeNumber(number);
	}

	final class Acceptor implements Runnable {
		@Override
		public void run() {
			try {
				for (;;) {
					Socket socket = socketServer.accept();
					executor.execute(new Client(socket));
				}
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** One connection: reads the client's frames and answers them. */
	final class Client implements Runnable {
		final Socket socket;
		OutputStream out;
		Account account;

		Client(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(BaseMessage message) {
			try {
				IoService.writeFrame(out, message);
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		@Override
		public void run() {
			try {
				out = socket.getOutputStream();
				InputStream in = socket.getInputStream();
				for (;;) {
					BaseMessage message = IoService.readFrame(in);
					if (message instanceof PairMessage) {
						account = pair(this, (PairMessage) message);
						TimestampMessage reply = new TimestampMessage();
						reply.timestamp = account.session;
						send(reply);
						List offline;
						synchronized (MessagingServer.this) {
							offline = new ArrayList(account.pending);
							account.pending.clear();
						}
						for (Object o : offline)
							send((BaseMessage) o);
					} else if (message instanceof PingMessage) {
						PongMessage pong = new PongMessage();
						pong.seqId = ((PingMessage) message).seqId;
						send(pong);
					} else if (account == null) {
						continue;
					} else if (message instanceof BasicMessage) {
						BasicMessage text = (BasicMessage) message;
						published.add(text);
						PublishAckMessage ack = new PublishAckMessage();
						ack.seqId = text.messageId & 0xFFFF;
						if (!unacknowledged.contains(normalize(text.topic)))
							send(ack);
						RichMessage relayed = new RichMessage();
						relayed.seqId = text.messageId & 0xFFFF;
						relayed.flags = text.flags & 0xC0;
						relayed.charset = text.charset;
						relayed.timestamp = text.timestamp;
						relayed.text = account.number;
						relayed.payload = text.payload;
						relayed.tag = "";
						relay(normalize(text.topic), relayed);
					} else if (message instanceof ExtendedMessage) {
						ExtendedMessage notice = (ExtendedMessage) message;
						published.add(notice);
						send(new PublishAckMessage());
						ExtMessage relayed = new ExtMessage();
						relayed.flags = notice.flags & 0xC0;
						relayed.charset = notice.charset;
						relayed.text = account.number;
						relayed.payload = notice.payload;
						relay(normalize(notice.topic), relayed);
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				synchronized (MessagingServer.this) {
					if (account != null && account.client == this)
						account.client = null;
				}
				close();
			}
		}
	}

	/** The HTTP API: api.php?action=..., the contacts sync (its action in the body), MMS files. */
	final class Api implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				byte[] reply = serve(exchange);
				if (reply == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
					if (reply.length > 0) {
						OutputStream out = exchange.getResponseBody();
						out.write(reply);
						out.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		}

		byte[] serve(HttpExchange exchange) throws Exception {
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path.startsWith("/mms/")) {
				// /mms/<MmsTextCodec.encode(mms id)>/<file name>
				String[] parts = path.substring(5).split("/", 2);
				String id = new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8);
				synchronized (MessagingServer.this) {
					byte[] stream = (byte[]) mms.get(id);
					return stream == null ? null : (byte[]) parts(stream).get(URLDecoder.decode(parts[1], "UTF-8"));
				}
			}
			if (path.startsWith("/apk/gexin-"))
				return StandinHttpServer.apk("com.gexin.im", path.substring(11, path.length() - 4), release.getInt("apkSize"));
			Map query = query(exchange.getRequestURI().getRawQuery());
			if (path.equals("/auth"))
				return signIn(query, new String(body, StandardCharsets.UTF_8));
			String action = (String) query.get("action");
			if (action == null)
				return sync(lines(new String(body, StandardCharsets.UTF_8)), new String(body, StandardCharsets.UTF_8));
			if ("update".equals(action))
				return update((String) query.get("version"));
			Account a = bySession((String) query.get("session_last"));
			if (a == null)
				return ok("auth:no_session\r\n");
			String text = new String(body, StandardCharsets.UTF_8);
			synchronized (MessagingServer.this) {
				if ("setprofile".equals(action)) {
					String nick = (String) lines(text).get("nick");
					if (nick == null || nick.trim().isEmpty() || "null".equals(nick))
						return ok("auth:nick_error\r\n");
					a.nick = nick;
					return ok("auth:ok\r\n");
				}
				if ("getprofile".equals(action))
					return ok("auth:ok\r\nnickname=" + (a.nick == null ? "" : a.nick) + "\r\n");
				if ("setvcard".equals(action)) {
					a.vcard = text;
					a.modifyTime = System.currentTimeMillis() / 1000;
					return ok("auth:ok\r\n\r\nmodify_time=" + a.modifyTime + "\r\nphoto_time=" + a.modifyTime + "\r\n");
				}
				if ("getvcard".equals(action)) {
					String cell = (String) lines(text).get("fcell");
					Account owner = cell == null ? a : (Account) accounts.get(normalize(cell));
					return owner == null ? ok("auth:no_vcard\r\n") : ok("auth:ok\r\n\r\n" + card(owner));
				}
				String appKey = (String) query.get("appkey");
				if ("appuserauth".equals(action))
					return ok("auth:ok\r\nauthurl=http://127.0.0.1:" + httpServer.getAddress().getPort() + "/auth?appkey="
							+ appKey + "&session_last=" + a.session + "\r\n");
				if ("appbindmobile".equals(action)) {
					a.binds.put(appKey, text);
					return ok("auth:ok\r\n");
				}
				if ("appunbindmobile".equals(action))
					return ok(a.binds.remove(appKey) != null ? "auth:ok\r\n" : "auth:not_bound\r\n");
				if ("checkappbind".equals(action)) {
					String bound = (String) a.binds.get(appKey);
					String uid = bound == null ? null : (String) lines(bound).get("appuid");
					return ok(uid == null ? "auth:not_bound\r\n" : "auth:ok\r\n\r\nappuid=" + uid + "\r\n");
				}
				if ("appsetbinds".equals(action)) {
					String lists = (String) lines(text).get("lists");
					a.lists.put(appKey, lists == null ? "" : lists);
					return json(listsReply(a, appKey));
				}
				if ("appgetbinds".equals(action))
					return json(listsReply(a, appKey));
				if ("backupsms".equals(action)) {
					JSONArray list = new JSONArray(text.isEmpty() ? "[]" : text);
					long last = 0;
					for (int i = 0; i < list.length(); i++) {
						a.sms.add(list.getJSONObject(i));
						last = Math.max(last, list.getJSONObject(i).optLong("date"));
					}
					return json(new JSONObject().put("result", "ok").put("count", a.sms.size()).put("lasttime", last));
				}
				if ("pushmms".equals(action)) {
					// the files are up: the addressee is told, and fetches them (getmms)
					mms.put(query.get("mmsid"), body);
					push(a.number, (String) query.get("to"), new JSONObject().put("action", "pushmms").put("mmsid", query.get("mmsid")).toString());
					return ok("auth:ok\r\n");
				}
				if ("getmms".equals(action)) {
					byte[] stream = (byte[]) mms.get(query.get("mmsid"));
					return stream == null ? ok("auth:no_mms\r\n") : concat(ok("auth:ok\r\n\r\n"), stream);
				}
			}
			return ok("auth:unknown_action\r\n");
		}

		/**
		 * The update check: status -1 when the version sent is the newest, 1 when it is below
		 * forcedBelow (it must update), else 0, with the newest APK's url and its description.
		 */
		byte[] update(String version) throws Exception {
			String newest = release.getString("version");
			if (compare(version, newest) >= 0)
				return ok("auth:ok\r\n\r\nstatus=-1\r\n");
			return ok("auth:ok\r\n\r\nstatus=" + (compare(version, release.getString("forcedBelow")) < 0 ? 1 : 0)
					+ "\r\nurl=http://127.0.0.1:" + httpServer.getAddress().getPort() + "/apk/gexin-" + newest + ".apk"
					+ "\r\nmsg=" + release.getString("description") + "\r\n");
		}

		/**
		 * The sign-in page of a binding: a form for the account id; the id sent binds it to the
		 * session's account under the app key (as checkappbind then reads it).
		 */
		byte[] signIn(Map query, String form) throws IOException {
			Account a = bySession((String) query.get("session_last"));
			String uid = (String) query(form).get("appuid");
			if (a == null)
				return null;
			if (uid == null)
				return ok("<html><body><form method=\"post\"><input name=\"appuid\"/><input type=\"submit\"/></form></body></html>");
			synchronized (MessagingServer.this) {
				a.binds.put(query.get("appkey"), "appuid=" + uid + "\r\n");
			}
			return ok("<html><body>bound</body></html>");
		}

		/** A contacts backup package up or down, for the account named in the body. */
		byte[] sync(Map head, String text) {
			String account = (String) head.get("account");
			int page = Integer.parseInt((String) head.get("page"));
			synchronized (MessagingServer.this) {
				List pages = (List) backups.get(account);
				if ("upload".equals(head.get("action"))) {
					if (pages == null || page == 0) {
						pages = new ArrayList();
						backups.put(account, pages);
					}
					int start = text.indexOf("\r\n\r\n");
					pages.add(start < 0 ? "" : text.substring(start + 4));
					return ok("auth:ok\r\n");
				}
				if (pages == null)
					return ok("auth:ok\r\npages=0\r\ncount=0\r\n\r\n");
				int count = backup(account).split("BEGIN:VCARD", -1).length - 1;
				String data = page < pages.size() ? (String) pages.get(page) : "";
				return ok("auth:ok\r\npages=" + pages.size() + "\r\ncount=" + count + "\r\n\r\n" + data);
			}
		}
	}

	/**
	 * The newest version of the app, its description, APK size and the versions that must update
	 * (stubs/standin/release.json): the update action answers from it.
	 */
	public final JSONObject release = read("stubs/standin/release.json");

	/** The notices a binding can switch on, by app key (Weibo, Taobao), type 1 first. */
	static final Map SWITCHES = Map.of("110005", new String[] { "Private messages", "Weibo notices" },
			"110006", new String[] { "Trade notices", "Logistics notices" });

	/**
	 * The switches of a binding as the app reads them back: the bound account id as its nick, every
	 * type with its name, on when listed.
	 */
	static JSONObject listsReply(Account a, String appKey) throws Exception {
		String selected = (String) a.lists.get(appKey);
		String bound = (String) a.binds.get(appKey);
		String nick = bound == null ? null : (String) lines(bound).get("appuid");
		String[] names = (String[]) SWITCHES.get(appKey);
		JSONArray lists = new JSONArray();
		List on = new ArrayList();
		if (selected != null)
			for (String s : selected.split(","))
				if (!s.trim().isEmpty())
					on.add(s.trim());
		for (int type = 1; type <= 2; type++)
			lists.put(new JSONObject().put("type", type).put("name", names[type - 1])
					.put("default", on.contains(String.valueOf(type)) ? 1 : 0));
		return new JSONObject().put("result", "ok").put("nick", nick == null ? "" : nick).put("lists", lists);
	}

	/**
	 * The account's vCard as posted (an empty one before it posts any), with the Gexin name it set
	 * (X-GNAME) and its number (X-CELL) as the server keeps them.
	 */
	static String card(Account a) {
		StringBuilder card = new StringBuilder();
		for (String line : (a.vcard == null ? "BEGIN:VCARD\r\nVERSION:2.1\r\nEND:VCARD" : a.vcard).split("\r?\n")) {
			if (line.startsWith("END:VCARD"))
				card.append("X-CELL:").append(a.number).append("\r\nX-GNAME:").append(a.nick == null ? "" : a.nick).append("\r\n");
			if (!line.startsWith("X-CELL") && !line.startsWith("X-GNAME"))
				card.append(line).append("\r\n");
		}
		return card.toString();
	}

	/** The files of an uploaded MMS stream: "GMMS", then name\0 type\0 4-byte LE length, data. */
	static Map parts(byte[] body) {
		Map files = new HashMap();
		int i = 4;
		while (i < body.length) {
			int nameEnd = i;
			while (body[nameEnd] != 0)
				nameEnd++;
			String name = new String(body, i, nameEnd - i, StandardCharsets.UTF_8);
			int typeEnd = nameEnd + 1;
			while (body[typeEnd] != 0)
				typeEnd++;
			int at = typeEnd + 1;
			int length = (body[at] & 0xFF) | (body[at + 1] & 0xFF) << 8 | (body[at + 2] & 0xFF) << 16 | (body[at + 3] & 0xFF) << 24;
			at += 4;
			byte[] data = new byte[length];
			System.arraycopy(body, at, data, 0, length);
			files.put(name, data);
			i = at + length;
		}
		return files;
	}

	static Map query(String raw) throws IOException {
		Map map = new HashMap();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return map;
	}

	/** key=value lines (\n or \r\n) up to the first empty line. */
	static Map lines(String text) {
		Map map = new HashMap();
		for (String line : text.split("\r?\n")) {
			if (line.isEmpty())
				break;
			int eq = line.indexOf('=');
			if (eq > 0)
				map.put(line.substring(0, eq), line.substring(eq + 1));
		}
		return map;
	}

	/** Compares dotted version numbers: "2.4.10" is above "2.4.7". */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	static JSONObject read(String file) {
		try {
			return new JSONObject(java.nio.file.Files.readString(java.nio.file.Path.of(file)));
		} catch (Exception e) {
			throw new IllegalStateException(file + ": " + e.getMessage());
		}
	}

	static byte[] ok(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] concat(byte[] head, byte[] tail) {
		byte[] all = new byte[head.length + tail.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(tail, 0, all, head.length, tail.length);
		return all;
	}

	static byte[] json(JSONObject reply) {
		return reply.toString().getBytes(StandardCharsets.UTF_8);
	}
}
