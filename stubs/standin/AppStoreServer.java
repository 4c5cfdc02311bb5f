// Stand-in for the app store server of com.gexin.im.ui.appcache (AppRepository.apiUrl): answers
// api.php (getapplist, getappinfo, postlog) from the apps of its data file (appstore.json) and
// serves their icons, screenshots and APKs.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppStoreServer extends StandinHttpServer {
	private final List<Integer> downloadLogs = Collections.synchronizedList(new ArrayList<Integer>());

	public AppStoreServer(File dataFile) throws IOException {
		super(dataFile);
	}

	/** The URL for AppRepository.apiUrl. */
	public String apiUrl() {
		return baseUrl() + "appdownload/api.php";
	}

	/** The app ids of the postlog requests received. */
	public List<Integer> downloadLogs() {
		return new ArrayList<Integer>(downloadLogs);
	}

	@Override
	protected void serve(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/appdownload/api.php")) {
			sendJson(exchange, answer(new JSONObject(readBody(exchange))));
			return;
		}
		String[] parts = path.split("/");
		// /appdownload/icon/<id>.png, /appdownload/shot/<id>/<n>.png, /appdownload/apk/<id>/<name>.apk
		JSONObject app = parts.length >= 4 ? findApp(Integer.parseInt(parts[3].replace(".png", ""))) : null;
		if (app == null) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else if (parts[2].equals("icon")) {
			sendFile(exchange, "image/png", png(48, 48, app.getString("color")));
		} else if (parts[2].equals("shot") && parts.length == 5) {
			sendFile(exchange, "image/png", png(120, 200, app.getString("color")));
		} else if (parts[2].equals("apk")) {
			sendFile(exchange, "application/vnd.android.package-archive",
					apk(app.getString("package_name"), app.getString("version"), app.getInt("apkSize")));
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private JSONObject findApp(int id) throws Exception {
		JSONArray apps = data.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++)
			if (apps.getJSONObject(i).getInt("id") == id)
				return apps.getJSONObject(i);
		return null;
	}

	JSONObject answer(JSONObject request) throws Exception {
		String action = request.getString("action");
		long modifyTime = data.getLong("modifytime");
		JSONObject reply = new JSONObject();
		if (action.equals("getapplist")) {
			if (request.getLong("modifytime") >= modifyTime)
				return reply.put("result", "unchanged");
			JSONArray list = new JSONArray();
			JSONArray apps = data.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++)
				list.put(item(apps.getJSONObject(i), new JSONObject()));
			return reply.put("result", "ok").put("modifytime", modifyTime).put("list", list);
		}
		if (action.equals("getappinfo")) {
			JSONObject app = findApp(Integer.parseInt(request.getString("id")));
			if (app == null)
				return reply.put("result", "error");
			if (request.getLong("modifytime") >= modifyTime)
				return reply.put("result", "unchanged");
			item(app, reply.put("result", "ok").put("modifytime", modifyTime));
			reply.put("lowsys", app.getString("lowsys")).put("version", app.getString("version"))
					.put("desc", app.getString("desc"));
			for (int n = 1; n <= 4; n++)
				reply.put("pic" + n, n <= app.getInt("shots") ? baseUrl() + "appdownload/shot/" + app.getInt("id") + "/" + n + ".png" : "");
			return reply;
		}
		if (action.equals("postlog")) {
			downloadLogs.add(request.getInt("id"));
			return reply.put("result", "ok");
		}
		return reply.put("result", "error");
	}

	private JSONObject item(JSONObject app, JSONObject out) throws Exception {
		int id = app.getInt("id");
		String apkName = app.getString("package_name");
		apkName = apkName.substring(apkName.lastIndexOf('.') + 1);
		return out.put("id", id).put("name", app.getString("name")).put("size", app.getString("size"))
				.put("logo", baseUrl() + "appdownload/icon/" + id + ".png").put("star", app.getInt("star"))
				.put("intro", app.getString("intro")).put("order", app.getInt("order"))
				.put("down", baseUrl() + "appdownload/apk/" + id + "/" + apkName + ".apk")
				.put("label", app.getInt("label")).put("package_name", app.getString("package_name"));
	}
}
