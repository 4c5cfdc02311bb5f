// Stand-in for the BI report server of com.igexin.increment (Consts.REPORT_URL): takes
// api.php?action=upload_BI, decodes BIData (Base64, RC4 with the MD5 of the Base64-decoded Key,
// gzip) and keeps the report lines it received.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportServer extends StandinHttpServer {
	private final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

	public ReportServer() throws IOException {
		super(null);
	}

	/** The URL for Consts.REPORT_URL. */
	public String apiUrl() {
		return baseUrl() + "api.php";
	}

	/** The uploads received, decoded: {cid, BIType, lines: [...]}. */
	public List<JSONObject> reports() {
		return new ArrayList<JSONObject>(reports);
	}

	@Override
	protected void serve(HttpExchange exchange) throws Exception {
		String query = exchange.getRequestURI().getRawQuery();
		if (!exchange.getRequestURI().getPath().equals("/api.php") || query == null || !query.contains("action=upload_BI")) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String cid = "";
		for (String pair : query.split("&"))
			if (pair.startsWith("cid="))
				cid = pair.substring(4);
		JSONObject request = new JSONObject(readBody(exchange));
		Base64.Decoder base64 = Base64.getMimeDecoder();
		byte[] data = base64.decode(request.getString("BIData"));
		if (request.optBoolean("isEncrypted"))
			data = rc4(data, MessageDigest.getInstance("MD5").digest(base64.decode(request.getString("Key"))));
		if (request.optBoolean("isCompressed"))
			data = gunzip(data);
		JSONArray lines = new JSONArray();
		for (String line : new String(data, StandardCharsets.UTF_8).split("\n"))
			lines.put(line);
		reports.add(new JSONObject().put("cid", cid).put("BIType", request.getString("BIType")).put("lines", lines));
		sendJson(exchange, new JSONObject().put("result", "ok"));
	}

	private static byte[] gunzip(byte[] data) throws IOException {
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static byte[] rc4(byte[] data, byte[] key) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++)
			s[i] = i;
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int k = 0, i = 0, j = 0; k < data.length; k++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
