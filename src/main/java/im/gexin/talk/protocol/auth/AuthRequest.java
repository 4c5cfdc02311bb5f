/*
 * Parses the reply to an auth or contact-sync job. After the base parse, a body that begins with
 * auth:package_ok also counts as success, and a reply that still failed throws. On success, the
 * action decides whether uploaded or downloaded is raised.
 */
package im.gexin.talk.protocol.auth;

import im.gexin.talk.contacts.ContactSyncMode;
import im.gexin.talk.d.net.HttpJob;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class AuthRequest extends HttpJob {
	public boolean authorized;
	public boolean uploaded;
	public boolean downloaded;
	public ContactSyncMode action;
	public int code;

	public AuthRequest(String url, ContactSyncMode action) {
		super(url);
		this.action = action;
	}

	@Override
	public void parseResponse(byte[] data) throws IOException,
			ParserConfigurationException, JSONException, SAXException {
		super.parseResponse(data);
		if (!success) {
			checkAuth(data);
		}
		if (!success) {
			throw new IllegalArgumentException("check session!authOk");
		}
		switch (this.action) {
		case uploadContacts:
			uploaded = true;
			break;
		case downloadContacts:
			downloaded = true;
			break;
		default:
			break;
		}
	}

	@Override
	public final int getProgress() {
		return 65553;
	}

	/**
	 * Sets success only when the marker sits at offset 0. A marker later in the body is ignored,
	 * and success is left as it was.
	 */
	public void checkAuth(byte[] data) {
		String str = new String(data);
		int p = str.indexOf("auth:package_ok");
		if (p == 0) {
			success = true;
		}
	}
	

}
