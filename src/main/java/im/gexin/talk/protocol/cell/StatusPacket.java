/*
 * HTTP job that sends an id to the getSetVcardUrl address and reads up to two key=value lines of
 * the reply into firstValue and secondValue.
 */
package im.gexin.talk.protocol.cell;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.net.HttpJob;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class StatusPacket extends HttpJob {

	public long firstValue;
	public long secondValue;
	
	public StatusPacket(String id) {
		super(BasicDataManager.getSetVcardUrl());
		byte[] body = toBytes(id);
		setBody(body);
	}
	
	/**
	 * The key y or Y sets secondValue, only lowercase o sets firstValue, and any other key is
	 * ignored.
	 */
	private void assignValue(char key, long value) {
		if (key == 'y' || key == 'Y') {
			secondValue = value;
		} else if (key == 'o') {
			firstValue = value;
		}
	}
	
	private byte[] toBytes(String str) {
		return str != null ? str.getBytes() : null;
	}
	
	@Override
	public void parseResponse(byte[] response) throws IOException, ParserConfigurationException,
			JSONException, SAXException {
		super.parseResponse(response);
		if (success) {
			// Example after the prefix: in Yabcde=42 followed by CR, '=' is at 6, so the key is Y
			// and secondValue becomes 42. Empty values are skipped, and non-numeric ones throw
			// NumberFormatException.
			String log = new String(response, 11, response.length - 11);
			// each line holds a key whose letter sits six characters before its '='
			int index = log.indexOf((int)'='),
			    last  = log.indexOf((int)'\r');
			if (index > 0 && last > index) {
				char key = log.charAt(index - 6);
				String value = log.substring(index + 1, last);
				if (!value.equals("")) {
					assignValue(key, Long.parseLong(value));
				}
				// The second value ends at the next CR if that CR comes after its '='; otherwise
				// it runs to the end of the text.
				index = log.indexOf((int)'=', last + 1);
				int end2 = log.indexOf((int)'\r', last + 1);
				last = end2 >= index ? end2 : log.length();
				if (index > 0 && last > 0) {
					key = log.charAt(index - 6);
					value = log.substring(index + 1, last);
					if (!value.equals("")) {
						assignValue(key, Long.parseLong(value));
					}
				}
			}
		}
	}

	@Override
	public int getProgress() {
		
		return 65569;
	}
}
