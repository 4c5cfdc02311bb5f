/*
 * HTTP job that parses an XML configuration reply and syncs three static BasicDataManager
 * settings: version, invite text and an MMS line. For each setting that differs from the stored
 * value, it adds a buildConfigValues entry to messages.
 */
package im.gexin.talk.protocol.config;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.d.net.HttpJob;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConfigPacket extends HttpJob {

	public ArrayList messages;
	
	public ConfigPacket(String url) {
		super(url);
		messages = new ArrayList(3);
	}

	@Override
	public void parseResponse(byte[] response) throws IOException, ParserConfigurationException,
			                                                        SAXException {
		// Cleared first, so a short reply, a wrong status pair at bytes 5 and 6, or a parse
		// exception leaves the job failed.
		success = false;
		
		if (response.length < 7 || response[5] != 111 || response[6] != 107) {
			return;
		}
		
		// XML starts at byte 9. Everything through the ?> of the declaration is cut, and the rest
		// is re-encoded with the platform default charset.
		String xml = new String(response, 9, response.length - 9, "utf-8");
		int pos = xml.indexOf( "?>");
		if (pos >= 0) {
			xml = xml.substring(pos + 2);
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		InputSource input = new InputSource(new ByteArrayInputStream(xml.getBytes()));
		Document document = factory.newDocumentBuilder().parse(input);
		NodeList config = document.getDocumentElement().getElementsByTagName("config");
		// Emptied for each reply, so messages holds only this response's changes.
		messages.clear();
		if (config.getLength() > 0) {
			// Only the first config element is read, and its child names are matched ignoring
			// case.
			Element root = (Element)config.item(0);
			NodeList list = root.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				if (!(list.item(i) instanceof Element)) {
					continue;
				}
				Element element = (Element)list.item(i);
				String name = element.getNodeName(), value;
				if ("version".equalsIgnoreCase(name)) {
					value = element.getFirstChild().getNodeValue();
					if (value != null && !value.equals(BasicDataManager.configVersion)) {
						//更新服务器配置
						BasicDataManager.configVersion = value;
						messages.add(BasicDataManager.getInstance().buildConfigValues(14, null, BasicDataManager.configVersion));
					}
				} else if ("invite_msg".equalsIgnoreCase(name)) {
					NodeList sub = element.getElementsByTagName("msg");
					if (sub.getLength() > 0) {
						value = sub.item(0).getFirstChild().getNodeValue();
					} else {
						value = null;
					}
					// A missing msg gives null, and with inviteText already null the condition
					// still holds, so each such reply adds another entry.
					if (BasicDataManager.inviteText == null || !BasicDataManager.inviteText.equals(value)) {
						BasicDataManager.inviteText = value;
						messages.add(BasicDataManager.getInstance().buildConfigValues(30, null, BasicDataManager.inviteText));
					}
				} else if ("loading".equalsIgnoreCase(name)) {
					// loading entries are ignored
				} else if ("mms".equalsIgnoreCase(name)) {
					String url = null, msg = null;
					NodeList sub = element.getElementsByTagName("url");
					if (sub.getLength() > 0) {
						url = sub.item(0).getFirstChild().getNodeValue();
					}
					sub = element.getElementsByTagName("msg");
					if (sub.getLength() > 0) {
						msg = sub.item(0).getFirstChild().getNodeValue();
					}
					// The MMS line needs both url and msg and is stored as msg, a space, then url;
					// for example, Send and x give Send x.
					if (msg != null && url != null) {
						msg = msg.concat(" ").concat(url);
						if (!msg.equals(BasicDataManager.serverUrl)) {
							BasicDataManager.serverUrl = msg;
							messages.add(BasicDataManager.getInstance().buildConfigValues(15, null, BasicDataManager.serverUrl));
						}
					}
				}
			}
		}
		success = true;
	}

	@Override
	public final int getProgress() {
		
		return 65555;
	}
}
