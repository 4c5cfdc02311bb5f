/*
 * Posts the given body and reads a JSON reply. When result is ok it stores count and lasttime and
 * marks success.
 */
package im.gexin.talk.protocol.stat;

import im.gexin.talk.d.net.HttpJob;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class StatResponse extends HttpJob {
	public int count;
	public long lastTime;

	public StatResponse(String url, byte[] buf) {
		super(url);
		setBody(buf);
	}

	@Override
	public void parseResponse(byte[] buf) throws UnsupportedEncodingException,
			JSONException {
		// Any other result leaves success as it was. A missing count or lasttime key throws
		// JSONException before success is set.
		String bufStr = new String(buf, "UTF-8");
		JSONObject json = new JSONObject(bufStr);
		Object ret = json.get("result");
		if ("ok".equals(ret)) {
			count = json.getInt("count");
			lastTime = json.getLong("lasttime");
			success = true;
		}
		
	}

	@Override
	public final int getProgress() {
		return 65574;
	}

}
