/*
 * Submits a new nickname with an empty img field and, on failure, records the kind of failure in
 * status.
 */
package im.gexin.talk.protocol.profile;

import im.gexin.talk.d.net.HttpJob;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class NickRequest extends HttpJob {
	public byte status;

	public NickRequest(String url, String nick) {
		super(url);
		setBody(buildNickBody(nick));
	}

	private byte[] buildNickBody(String nick) {
		StringBuffer sb = new StringBuffer();
		// The nick is appended as given, so a null nick is sent as the text null.
		sb.append("nick=").append(nick).append("\r\nimg=\r\n");
		return sb.toString().getBytes();
	}

	@Override
	public void parseResponse(byte[] data) throws IOException,
			ParserConfigurationException, JSONException, SAXException {
		super.parseResponse(data);

		// status stays 0 on success. On failure it is 2 when nick_error appears after the first
		// character of the reply, and 1 otherwise.
		if (success == false) {
			String tmp = new String(data);
			if (tmp.indexOf("nick_error") > 0) {
				status = 2;
			} else {
				status = 1;
			}
		}
	}

	@Override
	public int getProgress() {
		return 65561;
	}

}
