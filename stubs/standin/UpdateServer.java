// Stand-in for the update server of com.igexin.increment (Consts.UPDATE_URL): answers api.php
// (queryUpdate, recommend, bindApp, reportApps) from the apps of its data file (update.json),
// serves their logos, APKs and diff patches, and keeps what the clients bound and reported.
package standin;

import com.igexin.increment.util.StringUtils;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateServer extends StandinHttpServer {
	private final List<JSONObject> bindings = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final List<JSONObject> appReports = Collections.synchronizedList(new ArrayList<JSONObject>());

	public UpdateServer(File dataFile) throws IOException {
		super(dataFile);
	}

	/** The URL for Consts.UPDATE_URL. */
	public String apiUrl() {
		return baseUrl() + "api.php";
	}

	/** The bindApp requests received: {cid, app_id}. */
	public List<JSONObject> bindings() {
		return new ArrayList<JSONObject>(bindings);
	}

	/** The reportApps requests received, decoded: {cid, selfpkg, apps: [{pkgname, versionCode}]}. */
	public List<JSONObject> appReports() {
		return new ArrayList<JSONObject>(appReports);
	}

	@Override
	protected void serve(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/api.php")) {
			sendJson(exchange, answer(new JSONObject(readBody(exchange))));
		} else if (path.startsWith("/logo/") && findApp(path.substring(6).replace(".png", "")) != null) {
			sendFile(exchange, "image/png", png(48, 48, findApp(path.substring(6).replace(".png", "")).getString("color")));
		} else if (path.startsWith("/files/")) {
			String name = path.substring(7);
			String[] parts = name.substring(0, name.lastIndexOf('.')).split("-");
			JSONObject app = findApp(parts[0]);
			if (app == null) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else if (name.endsWith(".apk") && parts.length == 2) {
				sendFile(exchange, "application/vnd.android.package-archive", apk(app, parts[1]));
			} else if (name.endsWith(".patch") && parts.length == 3) {
				sendFile(exchange, "application/octet-stream", patch(apk(app, parts[1]), apk(app, parts[2])));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private JSONObject findApp(String pkgName) throws Exception {
		for (String list : new String[] { "apps", "recommend" }) {
			JSONArray apps = data.getJSONArray(list);
			for (int i = 0; i < apps.length(); i++)
				if (apps.getJSONObject(i).getString("pkgname").equals(pkgName))
					return apps.getJSONObject(i);
		}
		return null;
	}

	private static byte[] apk(JSONObject app, String versionCode) throws Exception {
		return apk(app.getString("pkgname"), versionCode, app.getInt("apkSize"));
	}

	JSONObject answer(JSONObject request) throws Exception {
		String action = request.getString("action");
		JSONObject reply = new JSONObject();
		if (action.equals("queryUpdate")) {
			JSONObject app = findApp(request.getString("pkgname"));
			int oldVersion = Integer.parseInt(request.getString("versionCode"));
			if (app == null || app.getInt("versionCode") <= oldVersion)
				return reply.put("result", 0);
			String pkg = app.getString("pkgname");
			String newVersion = String.valueOf(app.getInt("versionCode"));
			byte[] full = apk(app, newVersion);
			// a diff when the installed APK is the one this server gave out for that version
			byte[] old = apk(app, String.valueOf(oldVersion));
			boolean diff = StringUtils.toHex(StringUtils.MD5(old)).equals(request.optString("checksum"));
			reply.put("result", 1).put("name", app.getString("name")).put("logo", baseUrl() + "logo/" + pkg + ".png")
					.put("versionName", app.getString("versionName")).put("fullsize", full.length)
					.put("diffsize", diff ? patch(old, full).length : 0).put("updateType", diff ? "diff" : "full")
					.put("fullFileurl", baseUrl() + "files/" + pkg + "-" + newVersion + ".apk")
					.put("diffFileurl", diff ? baseUrl() + "files/" + pkg + "-" + oldVersion + "-" + newVersion + ".patch" : "")
					.put("description", app.getString("description")).put("versionCode", newVersion);
			return reply;
		}
		if (action.equals("recommend")) {
			JSONArray apps = new JSONArray();
			JSONArray recommend = data.getJSONArray("recommend");
			for (int i = 0; i < recommend.length(); i++) {
				JSONObject app = recommend.getJSONObject(i);
				String pkg = app.getString("pkgname");
				if (pkg.equals(request.getString("pkgname")))
					continue;
				String version = String.valueOf(app.getInt("versionCode"));
				apps.put(new JSONObject().put("pkgname", pkg).put("name", app.getString("name"))
						.put("logo_url", baseUrl() + "logo/" + pkg + ".png")
						.put("url", baseUrl() + "files/" + pkg + "-" + version + ".apk")
						.put("size", apk(app, version).length));
			}
			return reply.put("result", "1").put("apps", apps);
		}
		if (action.equals("bindApp")) {
			bindings.add(new JSONObject().put("cid", request.getString("cid")).put("app_id", request.getString("app_id")));
			return reply.put("result", "1");
		}
		if (action.equals("reportApps")) {
			// apps: 8 characters + gzip of the JSON list + 8 characters, as ISO-8859-1
			byte[] framed = request.getString("apps").getBytes(StandardCharsets.ISO_8859_1);
			if (framed.length < 16)
				return reply.put("result", "0");
			byte[] list = gunzip(framed, 8, framed.length - 16);
			appReports.add(new JSONObject().put("cid", request.getString("cid")).put("selfpkg", request.getString("selfpkg"))
					.put("apps", new JSONArray(new String(list, StandardCharsets.UTF_8))));
			return reply.put("result", "1");
		}
		return reply.put("result", "0");
	}

	/**
	 * A patch from old to new in the format of PackageToolUtil: gzip of ops 'C' (copy long offset,
	 * int length from old), 'A' (add int length bytes) and 'E' (end): the common head and tail are
	 * copied, the middle added.
	 */
	static byte[] patch(byte[] old, byte[] now) throws IOException {
		int head = 0;
		while (head < old.length && head < now.length && old[head] == now[head])
			head++;
		int tail = 0;
		while (tail < old.length - head && tail < now.length - head
				&& old[old.length - 1 - tail] == now[now.length - 1 - tail])
			tail++;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes));
		out.writeByte('C');
		out.writeLong(0);
		out.writeInt(head);
		out.writeByte('A');
		out.writeInt(now.length - head - tail);
		out.write(now, head, now.length - head - tail);
		out.writeByte('C');
		out.writeLong(old.length - tail);
		out.writeInt(tail);
		out.writeByte('E');
		out.close();
		return bytes.toByteArray();
	}
}
