/*
 * Reads an integer value from a JSON reply whose result is ok. The log argument is not stored.
 */
package im.gexin.talk.protocol.value;

import im.gexin.talk.d.net.HttpJob;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueResponse extends HttpJob {
	public int value;

	public ValueResponse(String url, String log) {
		super(url);
	}

	@Override
	public void parseResponse(byte[] buf) throws UnsupportedEncodingException {
		// Malformed JSON or a missing result key leaves success false. A missing value key after
		// ok also resets success to false, so value is only updated together with success.
		success = false;
		try {
			String jsonStr = new String(buf, "utf-8");
			JSONObject json = new JSONObject(jsonStr);

			String result = json.getString("result");
			if ("ok".equals(result)) {
				success = true;
				value = json.getInt("value");
			}
		} catch (JSONException e) {
			success = false;
		}

	}

	@Override
	public int getProgress() {
		return 65571;
	}

}
