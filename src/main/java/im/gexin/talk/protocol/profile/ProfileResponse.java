/*
 * Extracts one profile value from a successful reply: the text after the first '=' found from
 * offset 14, up to the line end, decoded as UTF-8.
 */
package im.gexin.talk.protocol.profile;

import im.gexin.talk.d.net.HttpJob;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class ProfileResponse extends HttpJob {
	public static int version = 3;
	public String value;

	public ProfileResponse(String url) {
		super(url);
	}

	@Override
	public void parseResponse(byte[] data) throws IOException,
			ParserConfigurationException, JSONException, SAXException {
		super.parseResponse(data);
		if (success) {
			byte[] buf = data;

			int len = buf.length;
			int index = 14;

			while (index < len && buf[index] != '=') {
				index++;
			}
			// Steps past the '='. If none was found, index moves past the end and value stays
			// null.
			index++;

			int end = index;
			while ((end < len) && (buf[end] != '\r') && (buf[end] != '\n')) {
				end++;
			}
			this.value = (null);
			// Example: if the first '=' from offset 14 is followed by Tom\r\n, value becomes Tom.
			// An empty value also gives null.
			if ((index < len) && (end > index)) {
				this.value = (new String(buf, index, end - index, "utf-8"));
			}
		}
	}

	@Override
	public int getProgress() {
		return 65560;
	}

}
