/*
 * Reports in found whether a successful reply contains an appuid entry followed by "=". uid only
 * holds the id given to the constructor and is not filled from the reply.
 */
package im.gexin.talk.d.c.setting;

import im.gexin.talk.d.net.HttpJob;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class AppUidCheckResponse extends HttpJob {
	public boolean found;

	public String uid;

	public AppUidCheckResponse(String host, String uid) {
		super(host);
		this.uid = uid;
	}

	@Override
	public void parseResponse(byte[] aoResponse) throws IOException,
			ParserConfigurationException, SAXException, JSONException {
		// found is reset first, so a job that is parsed again never keeps an earlier true.
		found = false;
		super.parseResponse(aoResponse);
		final int cnLem = aoResponse.length;
		// Replies of 17 bytes or less are ignored. The first 11 bytes are skipped before searching
		// for "appuid" and the "=" that follows it.
		if (success && cnLem > 17) {
			String requestBody = new String(aoResponse, 11, cnLem - 11);
			final String rs = "appuid";

			int nNamePrefixPos = requestBody.indexOf(rs);
			if (nNamePrefixPos >= 0 && nNamePrefixPos + rs.length() < cnLem) {
				int nEqualPos = requestBody.indexOf("=", nNamePrefixPos
						+ rs.length());
				if (nEqualPos >= 0 && nEqualPos + 1 < cnLem) {
					requestBody.substring(nEqualPos + 1).trim();
					found = true;
				}
			}
		}
	}

	@Override
	public final int getProgress() {
		return 0x0001000d;
	}
}
