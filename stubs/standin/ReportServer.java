// Stand-in for the BI report server of com.igexin.increment (Consts.REPORT_URL): takes
// api.php?action=upload_BI, decodes BIData (Base64, RC4 with the MD5 of the Base64-decoded Key,
// gzip) and keeps the report lines it received.
package standin;

import com.igexin.increment.util.RC4Carder;
import com.igexin.increment.util.StringUtils;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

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
			data = RC4Carder.RC4(data, StringUtils.MD5(base64.decode(request.getString("Key"))));
		if (request.optBoolean("isCompressed"))
			data = gunzip(data, 0, data.length);
		JSONArray lines = new JSONArray();
		for (String line : new String(data, StandardCharsets.UTF_8).split("\n"))
			lines.put(line);
		reports.add(new JSONObject().put("cid", cid).put("BIType", request.getString("BIType")).put("lines", lines));
		sendJson(exchange, new JSONObject().put("result", "ok"));
	}
}
