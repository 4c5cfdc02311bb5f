/*
 * Reads a verification text message from a JSON reply. When result is ok it stores the sender
 * number and the text, and stamps the local receive time.
 */
package im.gexin.talk.protocol.verify;

import im.gexin.talk.d.net.HttpJob;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeResponse extends HttpJob {
	public String number;
	public String text;
	public long receivedTime;

	public VerifyCodeResponse(String url) {
		super(url);
	}

	@Override
	public void parseResponse(byte[] buf) throws UnsupportedEncodingException,
			JSONException {
		// success is cleared first, so any JSONException from a malformed body or a missing key
		// leaves it false. If text is missing after ok, number can stay set without success.
		success = false;
		String jsonStr = new String(buf, "utf-8");
		JSONObject json = new JSONObject(jsonStr);

		String result = json.getString("result");
		if ("ok".equals(result)) {
			number = json.getString("num");
			text = json.getString("text");
			receivedTime = System.currentTimeMillis();
			success = true;
		}
	}

	@Override
	public final int getProgress() {
		return 65564;
	}

}
