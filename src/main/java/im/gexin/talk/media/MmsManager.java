/*
 * Converts messages between three forms: a Request of Paragraphs of MediaParts, a SMIL string kept
 * in the request title, and a binary stream of named, typed, length-prefixed records.
 * decodeMessage stores the records as parts, then parseSmil groups them by matching each src to a
 * record name. createMessage rebuilds a request from SMIL alone. buildMessage builds one from
 * local files and text, and writeStreams serialises it for sending.
 */
package im.gexin.talk.media;

import im.gexin.talk.contact.Request;
import im.gexin.talk.task2.FileCopier;
import im.gexin.talk.task2.MmsTextCodec;
import tina.core.io.ByteCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MmsManager {

	private static MmsManager instance, fallbackInstance;
	
	/**
	 * A null map, as passed by createMessage, always gives null, so every SMIL element then gets a
	 * fresh part.
	 */
	private MediaPart findPart(Map parts, String name) {
		
		return parts != null && name != null ? (MediaPart)parts.get(name) : null;
	}
	
	public static MmsManager getInstance() {
		if (instance == null) {
			instance = new MmsManager();
		}
		return instance;
	}
	
	/**
	 * Emits one par per paragraph and one element per part, chosen by type code, with src set to
	 * the part's base name; unknown codes emit nothing. Example: a single image part a.jpg gives
	 * <smil><head></head><body><par><img src='a.jpg' region='Image'/></par></body></smil>.
	 */
	private String buildSmil(Request m) {
		if (m == null) {
			return null;
		}
		StringBuffer x = new StringBuffer("<smil><head></head><body>");
		for (Iterator it = m.items.iterator(); it.hasNext();) {
			Paragraph p = (Paragraph)it.next();
			x.append("<par>");
			for (Iterator its = p.getItems().iterator(); its.hasNext();) {
				MediaPart part = (MediaPart)its.next();
				switch(part.getType()) {
					case 3:
						x.append("<audio src='");
						x.append(part.getBaseName());
						x.append("' dur='120s'/>");
						break;
					case 1:
						x.append("<text src='");
						x.append(part.getBaseName());						
						x.append("' region='Text'/>");
						break;						
					case 2:
						x.append("<img src='");
						x.append(part.getBaseName());						
						x.append("' region='Image'/>");
						break;						
				}
			}
			x.append("</par>");
		}
		x.append("</body></smil>");
		return x.toString();
	}
	
	/**
	 * Keeps the text after the later of / or \. For a\b/c.jpg that separator is at index 3, giving
	 * c.jpg; with neither separator, the whole name is returned.
	 */
	private static String fileName(String name) {
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(slash + 1);
	}
	
	/**
	 * After start come four bytes copied into summary, then records until the buffer ends. Each
	 * record is a NUL-terminated name, a NUL-terminated content type, a four-byte little-endian
	 * length and the payload. Parts are keyed by the full record name for parseSmil, while their
	 * own name drops directories. Returns null as soon as a part fails to store.
	 */
	private Map parseParts(byte[] buffer, int start, Request m) throws UnsupportedEncodingException {
		
		m.summary = new String(buffer, start, 4);
		start += 4;
		Map parts = new HashMap(3);
		while (start < buffer.length) {
			int end = start, length = 0;
			while(end < buffer.length && buffer[end] != 0) {end++;length++;}
			String base = new String(buffer, start, length);
			length = 0;
			start = end + 1;
			end = start;
			while(end < buffer.length && buffer[end] != 0) {end++;length++;}
			String ext = new String(buffer, start, length);
			start = end + 1;
			boolean smil = false;
			MediaPart part = null;
			// The SMIL record becomes the request title instead of a part, and any unrecognised
			// content type is treated as an image.
			if (ext.startsWith("image")) {
				part = new ImagePart();
			} else if (ext.startsWith("text")) {
				part = new TextPart();
			} else if (ext.startsWith("audio")) {
				part = new AudioPart();
			} else if (ext.startsWith("application/smil")) {
				smil = true;
			} else {
				part = new ImagePart();
			}
			// the length is stored little-endian
			length = ByteCodec.readInt(new byte[] {buffer[start + 3], buffer[start + 2], buffer[start + 1], buffer[start]}, 0);
			start += 4;
            if (smil) {
            	m.title = new String(buffer, start, length, "UTF-8");
            	start += length;                	
            } else {
				part.setName(fileName(base));
				part.setExtension(ext);
				if (part.load(buffer, start, length, m) < 0) {
					return null;
				}
				start += length;
				m.code += part.size;
				parts.put(base, part);
			}
		}
		return parts;
	}
	
	public static MmsManager getFallbackInstance() {
		if (fallbackInstance == null) {
			fallbackInstance = new MmsManager();
		}
		return fallbackInstance;
	}
		
	/**
	 * Returns 0 and adds nothing when the request has no SMIL title. Otherwise the collector gets
	 * one block for the SMIL record, then a header block and an open FileInputStream for each part
	 * whose file exists; the streams are left for the caller to close. The result is the byte
	 * total of everything added.
	 */
	public long writeStreams(Request m, List collector) throws IOException {
		if (m == null || m.title == null) {
			return 0;
		}
		byte[] buffer = m.title.getBytes("UTF-8");
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Read by parseParts from the first byte, GMMS would fill the summary and smil.smil the
		// record name.
		stream.write("GMMSsmil.smil".getBytes());
		stream.write(0);
		stream.write("application/smil".getBytes());
		stream.write(0);
		long sendCode = 0;
		// The length is written low byte first, so 300 becomes 0x2C, 0x01, 0x00, 0x00.
		stream.write((byte)(buffer.length & 0xFF));
		stream.write((byte)((buffer.length >> 8) & 0xFF));
		stream.write((byte)((buffer.length >> 16) & 0xFF));
		stream.write((byte)((buffer.length >> 24) & 0xFF));
		stream.write(buffer);
		buffer = stream.toByteArray();
		sendCode += buffer.length;
		ByteArrayInputStream block = new ByteArrayInputStream(buffer);
		collector.add(block);
		for (Iterator it = m.items.iterator(); it.hasNext();) {
			Paragraph p = (Paragraph)it.next();
			for (Iterator its = p.getItems().iterator(); its.hasNext();) {
				MediaPart part = (MediaPart)its.next();
				// Parts with no path or no file on disk are left out of both the stream and the
				// count.
				if (part.path == null) {
					continue;
				}
				File media = new File(part.path);
				if (!media.exists()) {
					continue;
				}
				stream = new ByteArrayOutputStream();
				stream.write(part.getBaseName().getBytes());
				stream.write(0);
				stream.write(part.getExtension().getBytes());
				stream.write(0);
				stream.write((byte)((int)(media.length()) & 0xFF));
				stream.write((byte)(((int)(media.length()) >> 8) & 0xFF));
				stream.write((byte)(((int)(media.length()) >> 16) & 0xFF));
				stream.write((byte)(((int)(media.length()) >> 24) & 0xFF));
				buffer = stream.toByteArray();
				sendCode += buffer.length;
				block = new ByteArrayInputStream(buffer);
				collector.add(block);
				sendCode += media.length();
				FileInputStream file = new FileInputStream(media);
				collector.add(file);
			}
		}
		return sendCode;
	}
	
	/**
	 * Rebuilds a request from a stored SMIL string, with part paths taken from buildFilePath. Any
	 * parse failure yields null instead of an exception.
	 */
	public Request createMessage(String title, long serial, boolean online, int code) {
		Request m = new Request(serial);
		m.serial = serial;
		m.title = title;
		m.flagged = online;
		m.code = code;
		try {
			parseSmil(m, null);
		} catch(Exception e) {
			return null;
		}
		return m;
	}
	
	/**
	 * Returns null for a missing buffer, an offset at or past its end, or a part that fails to
	 * store. SMIL parse errors propagate to the caller.
	 */
	public Request decodeMessage(byte[] buffer, int start, long serial) throws IOException, ParserConfigurationException, SAXException {
		if (buffer == null || start >= buffer.length) {
			return null;
		}
		Request m = new Request(serial);
		Map parts = parseParts(buffer, start, m);
		if (parts == null) {
			return null;
		}
		parseSmil(m, parts);
		return m;
	}
	
	/**
	 * Pairs path[i] with type[i] up to the shorter array and gives each image, text or audio item
	 * its own paragraph; other types are skipped. Non-blank text goes to a random five-character
	 * .txt file and is kept only if the write succeeds. The generated SMIL becomes the title
	 * before the request is cached.
	 */
	public Request buildMessage(String path[], String type[], long serial, boolean online, String text) {
		Request m = new Request(serial);
		m.flagged = online;
		if (path != null && type != null) {
			for (int i = 0; i < type.length; i++) {
				if (i >= path.length) {
					break;
				}
				String p = path[i], t = type[i];
				if (p != null && p.endsWith("gx")) {
					int last = p.lastIndexOf("gx");
					p = p.substring(0, last);
				}				
				Paragraph paragraph = new Paragraph();
				MediaPart mpart = null;
				boolean first = false;
				if (t.startsWith("image")) {
					mpart = new ImagePart();
					first = true;
				} else if (t.startsWith("text")) {
					mpart = new TextPart();
				} else if (t.startsWith("audio")) {
					mpart = new AudioPart();
					first = true;
				}
				if (mpart != null) {
					mpart.setExtension(t);
					// The name is the path as given, minus gx, so getBaseName also returns it as
					// the SMIL src.
					mpart.setName(p);
					mpart.path = im.gexin.talk.contact2.MmsManager.buildFilePath(p, m.serial, m.flagged, true);
					paragraph.addItem(mpart);
					m.addItem(paragraph);
					// As in parseSmil, non-text parts count toward retry, and the first one
					// becomes the callback.
					if (first) {
						m.incrementRetry();
						if (m.getCallback() == null) {
							m.setCallback(mpart);
						}
					}
				}
			}
		}
		if (text != null && !text.trim().equals("")) {
			String file = MmsTextCodec.randomName(5).concat(".txt");
			Paragraph paragraph = new Paragraph();
			MediaPart part = new TextPart();
			part.setExtension("text/plain");
			part.setName(file);
			part.path = im.gexin.talk.contact2.MmsManager.buildFilePath(file, m.serial, m.flagged, true);
			((TextPart)part).setText(text);
			if (FileCopier.getInstance().writeText(part.path, text)) {
				paragraph.addItem(part);
				m.addItem(paragraph);
				m.appendLine(text);
			}
		}
		m.title = buildSmil(m);
		im.gexin.talk.contact2.MmsManager.getInstance().addToCache(m);
		return m;
	}
	
	/**
	 * Does nothing without a title. Each par becomes a paragraph, appended even when empty. Each
	 * child reuses the decoded part whose record name equals its src; otherwise it gets a new part
	 * chosen by tag, and unknown tags are skipped.
	 */
	public void parseSmil(Request m, Map parts) throws IOException, ParserConfigurationException, SAXException {
		if (m.title == null) {
			return;
		}			
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		ByteArrayInputStream stream = new ByteArrayInputStream(m.title.getBytes("UTF-8"));
		Document document = factory.newDocumentBuilder().parse(stream);
		NodeList pars = document.getDocumentElement().getElementsByTagName("par");
		for (int i = 0; i < pars.getLength(); i++) {
			Element e = (Element)pars.item(i);
			Paragraph mp = new Paragraph();
			NodeList list = e.getChildNodes();
			for (int j = 0; j < list.getLength(); j++) {
				if (list.item(j) instanceof Element) {
					Element element = (Element)list.item(j);
					String name = element.getNodeName();
					String value = element.getAttribute("src");
		
					if (value == null || name == null) {
						continue;
					}
					MediaPart part = findPart(parts, value);
					if (part == null) {
						if ("img".equals(name)) {
							part = new ImagePart();
						} else if ("audio".equals(name)) {
							part = new AudioPart();
						} else if ("text".equals(name)) {
							part = new TextPart();
						}
						if (part == null) {
							continue;
						}
						part.path = im.gexin.talk.contact2.MmsManager.buildFilePath(value, m.serial, m.flagged, true);
					}
					mp.addItem(part);
					// Text parts add their text to the request, reading the file if needed. Any
					// other part, including a text element matched to a non-text part, counts
					// toward retry.
					if ("text".equals(name) && part instanceof TextPart) {
						m.appendLine(((TextPart)part).getText());
					} else {
						m.incrementRetry();
						if (m.getCallback() == null) {
							m.setCallback(part);
						}
					}
				}
			}
			m.addItem(mp);
		}
	}
}
