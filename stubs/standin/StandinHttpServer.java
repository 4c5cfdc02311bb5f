// Stand-in base for the HTTP servers of the app store and update module (see AppStoreServer,
// UpdateServer, ReportServer): a small HTTP server on 127.0.0.1 that reads JSON requests and
// serves files with Range support, sent in small timed chunks like a slow network.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StandinHttpServer {
	private static final int CHUNK = 4096;
	private static final long CHUNK_DELAY_MS = 15;

	private HttpServer server;
	private ExecutorService executor;
	protected JSONObject data;

	/** Reads the data file that the answers are computed from. */
	protected StandinHttpServer(File dataFile) throws IOException {
		try {
			data = dataFile == null ? new JSONObject()
					: new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(dataFile + ": " + e.getMessage());
		}
	}

	/** Listens on 127.0.0.1:port (0 = any free port) and returns the port. */
	public synchronized int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					send(exchange, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** http://127.0.0.1:port/ */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	protected abstract void serve(HttpExchange exchange) throws Exception;

	protected static String readBody(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The bytes gzip-compressed in data[off, off + len). */
	protected static byte[] gunzip(byte[] data, int off, int len) throws IOException {
		return new GZIPInputStream(new ByteArrayInputStream(data, off, len)).readAllBytes();
	}

	protected static void sendJson(HttpExchange exchange, JSONObject reply) throws IOException {
		// one line: the app store caches replies and reads them back with readLine
		send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	protected static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** Sends a file body, from the offset of a "Range: bytes=N-" header if there is one. */
	protected static void sendFile(HttpExchange exchange, String type, byte[] body) throws IOException {
		int from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.endsWith("-"))
			from = Integer.parseInt(range.substring(6, range.length() - 1));
		if (from > body.length) {
			send(exchange, 416, "text/plain", new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (from > 0) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			exchange.sendResponseHeaders(206, body.length - from);
		} else {
			exchange.sendResponseHeaders(200, body.length);
		}
		OutputStream out = exchange.getResponseBody();
		try {
			for (int offset = from; offset < body.length; offset += CHUNK) {
				out.write(body, offset, Math.min(CHUNK, body.length - offset));
				out.flush();
				Thread.sleep(CHUNK_DELAY_MS);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			out.close();
		} catch (IOException e) {
			// the client stopped reading (a paused download)
		}
	}

	/** A w x h PNG of one solid colour (hex RRGGBB). */
	protected static byte[] png(int w, int h, String color) throws IOException {
		int rgb = Integer.parseInt(color, 16);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(idat, new Deflater(9));
		deflater.write(raw.toByteArray());
		deflater.close();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, w);
		writeInt(header, h);
		header.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	/**
	 * An APK-shaped zip of a package version: a manifest naming them and a filler of about size
	 * bytes that is the same in every version of the package. The same arguments give the same
	 * bytes.
	 */
	protected static byte[] apk(String pkg, String version, int size) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		byte[] manifest = ("package=" + pkg + "\nversion=" + version + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] filler = new byte[size];
		new Random(pkg.hashCode()).nextBytes(filler);
		storeEntry(zip, "AndroidManifest.txt", manifest);
		storeEntry(zip, "classes.dex", filler);
		zip.close();
		return out.toByteArray();
	}

	private static void storeEntry(ZipOutputStream zip, String name, byte[] body) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setMethod(ZipEntry.STORED);
		entry.setTime(0);
		entry.setSize(body.length);
		entry.setCompressedSize(body.length);
		CRC32 crc = new CRC32();
		crc.update(body);
		entry.setCrc(crc.getValue());
		zip.putNextEntry(entry);
		zip.write(body);
		zip.closeEntry();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		writeInt(out, body.length);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(typeBytes);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(body);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16 & 0xff);
		out.write(value >>> 8 & 0xff);
		out.write(value & 0xff);
	}
}
