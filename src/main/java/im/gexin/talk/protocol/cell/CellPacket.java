/*
 * HTTP job that posts fcell=<cell> followed by CRLF and keeps the reply text; without a VCard it
 * runs silent with no listener.
 */
package im.gexin.talk.protocol.cell;

import im.gexin.talk.contact.VCard;
import im.gexin.talk.d.net.HttpJob;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class CellPacket extends HttpJob {

	public String cellId;
	public VCard listener;
	public boolean silent;
	public String response;
	
	public CellPacket(String url, String cell, VCard vc) {
		super(url);
		cellId = cell;
		if (vc != null) {
			listener = vc;
		} else {
			silent = true;
		}
		if (cell != null) {
			byte[] codec = ("fcell=".concat(cell).concat("\r\n")).getBytes();
			setBody(codec);
		}
	}
	
	@Override
	public void parseResponse(byte[] response)
			throws IOException, ParserConfigurationException,
			JSONException, SAXException {
		super.parseResponse(response);
		if (success) {
			// The text starts after an 11-byte prefix and is decoded as UTF-8. The this. prefix is
			// needed because the parameter shadows the field.
			this.response = new String(response, 11, response.length - 11, "utf-8");
		}
	}

	@Override
	public int getProgress() {
		
		return 65570;
	}
}
