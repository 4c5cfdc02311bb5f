/*
 * Handles a contact-list reply. After a successful base parse it reads comma-separated names from
 * a fixed offset, adds each non-blank name to the shared contact registry, then asks the registry
 * to schedule a sync.
 */
package im.gexin.talk.protocol.contacts;

import im.gexin.talk.contact2.ContactRegistry;
import im.gexin.talk.d.net.HttpJob;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class ContactListResponse extends HttpJob {

	public static int batchSize = 3;

	public boolean loaded = false;

	public ContactListResponse(String url, byte[] buf) {
		super(url);
		loaded = false;
		setBody(buf);
	}

	@Override
	public void parseResponse(byte[] data) throws IOException,
			ParserConfigurationException, JSONException, SAXException {
		super.parseResponse(data);
		if (!success) {
			return;
		}

		// loaded becomes true as soon as the base parse succeeds, even if the check below then
		// returns early.
		this.loaded = true;

		int part = 15;

		byte[] buf = data;

		// Byte 11 must be 'r' or no entries are read. A body shorter than 12 bytes throws
		// ArrayIndexOutOfBoundsException here.
		if (buf[11] != 'r') {
			return;
		}

		// entries start at offset 15, separated by ',' and terminated by '\r'
		int c = 15;

		for (; c < buf.length; c++) {
			// Example: bytes from 15 reading a,,b\r add a and b. The blank middle entry is
			// skipped, and the scan stops at the first CR.
			if ((buf[c] == ',') || (buf[c] == '\r')) {
				String ctName = new String(buf, part, c - part);
				if ( ctName != null && ctName.trim().equals("") == false )
					ContactRegistry.getInstance().addEntryDefault(ctName, false);
				part = c + 1;
			}
			if (buf[c] == '\r') {
				break;
			}
		}
		
		ContactRegistry.getInstance().scheduleSync();
			
	}

	@Override
	public final int getProgress() {
		return 65550;
	}
}
