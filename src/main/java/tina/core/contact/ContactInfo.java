package tina.core.contact;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import tina.core.io.ByteCodec;

/**
 * One contact as a vCard: the fields the contacts provider holds (names, phones, emails,
 * addresses, organizations, birthday, note, nickname, websites, photo) plus the local ids and
 * groups it was read with. parse reads a vCard text, serialize writes one. Properties whose names
 * start with "X-" go to parseExtension and writeExtensions, which subclasses fill.
 */
public class ContactInfo {

	/** Charset of the written text values. */
	protected static final String CHARSET = "UTF-8";

	/** Parameters written with an encoded text value. */
	protected String encodingParam = "CHARSET=" + CHARSET + ";ENCODING=BASE64";

	/** The display name (FN). */
	public String fullName;
	/** 0 display, 1 prefix, 2 given, 3 middle, 4 family, 5 suffix. */
	public String[] names;
	/** Each row is [number, type]. */
	public String[][] phones;
	/** Each row is [address, type]. */
	public String[][] emails;
	/**
	 * Each row: 0 formatted, 1 type, 2 PO box, 3 neighborhood, 4 street, 5 city, 6 region, 7
	 * postcode, 8 country, 9 label.
	 */
	public String[][] addresses;
	/** Each row: 0 company, 1 type, 2 label, 3 title. */
	public String[][] organizations;
	public String birthday;
	public String note;
	public String nickname;
	public String[] websites;
	/** The photo as Base64 text. */
	public String photo;

	/** True when the last parse read a photo. */
	public boolean hasImage;
	/** True when the last parse read a card stamped with its modify time. */
	public boolean remoteSynced;
	/** A card that the server's copy must not replace. */
	public boolean localOnly;
	/** Set by parseExtension when the card carried a photo time. */
	protected boolean photoTimeChanged;
	/** Set by parseExtension when the card carried a modify time. */
	protected boolean modifyTimeChanged;

	/** The contacts provider's lookup key. */
	public String lookupKey;
	/** 1 delete, 2 insert, 4 replace (RecordSyncer). */
	public int syncType;
	public long[] groupIds;
	public String[] groupNames;

	private long rawContactId;

	public ContactInfo() {
		this(-1);
	}

	/** rawContactId -1 is a contact that is not in the provider yet. */
	public ContactInfo(long rawContactId) {
		this.rawContactId = rawContactId;
	}

	public long getRawContactId() {
		return rawContactId;
	}

	/** Called for every property whose name starts with "X-"; name keeps its parameters. */
	protected void parseExtension(final String name, final String value) {
	}

	/** Writes the "X-" properties; returns true if any of them held a value. */
	protected boolean writeExtensions(final StringBuffer out, final String charset,
			final boolean modified) {
		return false;
	}

	/**
	 * Appends "NAME;PARAM:VALUE" and a line end. A null value is written empty. Returns true when
	 * the value is not empty.
	 */
	protected boolean appendField(final StringBuffer out, final String name, final String param,
			final String value) {
		out.append(name);
		if (param != null && param.length() > 0) {
			out.append(';').append(param);
		}
		out.append(':');
		if (value != null) {
			out.append(value);
		}
		out.append("\r\n");
		return value != null && value.length() > 0;
	}

	/** Appends an encoded text field; nothing for a null value. */
	private void appendText(final StringBuffer out, final String name, final String type,
			final String value) throws IOException {
		if (value == null) {
			return;
		}
		String param = type != null ? "TYPE=" + type + ";" + encodingParam : encodingParam;
		appendField(out, name, param, ByteCodec.encode(value, CHARSET));
	}

	/** Joins the parts with ';', each encoded; null parts stay empty. */
	private void appendStructured(final StringBuffer out, final String name, final String type,
			final String[] parts) throws IOException {
		StringBuffer value = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				value.append(';');
			}
			if (parts[i] != null) {
				value.append(ByteCodec.encode(parts[i], CHARSET));
			}
		}
		String param = type != null ? "TYPE=" + type + ";" + encodingParam : encodingParam;
		appendField(out, name, param, value.toString());
	}

	/**
	 * Writes the card. withPhoto adds the photo, and is handed to writeExtensions as its modified
	 * flag.
	 */
	public String serialize(boolean withPhoto) throws IOException {
		StringBuffer out = new StringBuffer(512);
		appendField(out, "BEGIN", null, "VCARD");
		appendField(out, "VERSION", null, "2.1");
		if (names != null) {
			String[] n = new String[5];
			n[0] = slot(names, 4);
			n[1] = slot(names, 2);
			n[2] = slot(names, 3);
			n[3] = slot(names, 1);
			n[4] = slot(names, 5);
			appendStructured(out, "N", null, n);
		}
		appendText(out, "FN", null, fullName != null ? fullName : slot(names, 0));
		appendText(out, "NICKNAME", null, nickname);
		if (phones != null) {
			for (String[] phone : phones) {
				if (phone != null && phone[0] != null) {
					appendField(out, "TEL", phone.length > 1 && phone[1] != null ? "TYPE=" + phone[1] : null, phone[0]);
				}
			}
		}
		if (emails != null) {
			for (String[] email : emails) {
				if (email != null && email[0] != null) {
					appendText(out, "EMAIL", slot(email, 1), email[0]);
				}
			}
		}
		if (addresses != null) {
			for (String[] address : addresses) {
				if (address == null) {
					continue;
				}
				appendStructured(out, "ADR", slot(address, 1), new String[] { slot(address, 2),
						slot(address, 3), slot(address, 4), slot(address, 5), slot(address, 6),
						slot(address, 7), slot(address, 8), slot(address, 0), slot(address, 9) });
			}
		}
		if (organizations != null) {
			for (String[] organization : organizations) {
				if (organization == null) {
					continue;
				}
				appendStructured(out, "ORG", slot(organization, 1), new String[] {
						slot(organization, 0), slot(organization, 2) });
				appendText(out, "TITLE", null, slot(organization, 3));
			}
		}
		appendText(out, "BDAY", null, birthday);
		appendText(out, "NOTE", null, note);
		if (websites != null) {
			for (String website : websites) {
				appendText(out, "URL", null, website);
			}
		}
		if (withPhoto && photo != null) {
			appendField(out, "PHOTO", "ENCODING=BASE64", photo.replaceAll("\\s", ""));
		}
		writeExtensions(out, CHARSET, withPhoto);
		appendField(out, "END", null, "VCARD");
		return out.toString();
	}

	/** The whole card, photo included. */
	public String serializeAll() throws IOException {
		return serialize(true);
	}

	/**
	 * Reads a vCard into this record, replacing what it held. Throws IOException for text that
	 * is not a vCard.
	 */
	public void parse(String text) throws IOException {
		if (text == null || text.indexOf("BEGIN:VCARD") < 0) {
			throw new IOException("not a vCard");
		}
		clear();
		photoTimeChanged = false;
		modifyTimeChanged = false;
		ArrayList phoneList = new ArrayList();
		ArrayList emailList = new ArrayList();
		ArrayList addressList = new ArrayList();
		ArrayList organizationList = new ArrayList();
		ArrayList websiteList = new ArrayList();
		String[] organization = null;

		for (String line : unfold(text)) {
			int colon = line.indexOf(':');
			if (colon <= 0) {
				continue;
			}
			String head = line.substring(0, colon);
			String raw = line.substring(colon + 1);
			String[] params = head.split(";");
			String name = params[0].trim().toUpperCase();
			String type = param(params, "TYPE");
			String encoding = param(params, "ENCODING");
			String charset = param(params, "CHARSET");
			if (charset == null) {
				charset = CHARSET;
			}

			if (name.startsWith("X-")) {
				parseExtension(head, decode(raw, encoding, charset));
			} else if (name.equals("N")) {
				String[] parts = decodeParts(raw, encoding, charset);
				String[] n = names != null ? names : new String[6];
				n[4] = slot(parts, 0);
				n[2] = slot(parts, 1);
				n[3] = slot(parts, 2);
				n[1] = slot(parts, 3);
				n[5] = slot(parts, 4);
				names = n;
			} else if (name.equals("FN")) {
				fullName = decode(raw, encoding, charset);
				if (names == null) {
					names = new String[6];
				}
				names[0] = fullName;
			} else if (name.equals("NICKNAME")) {
				nickname = decode(raw, encoding, charset);
			} else if (name.equals("TEL")) {
				phoneList.add(new String[] { decode(raw, encoding, charset), type });
			} else if (name.equals("EMAIL")) {
				emailList.add(new String[] { decode(raw, encoding, charset), type });
			} else if (name.equals("ADR")) {
				String[] parts = decodeParts(raw, encoding, charset);
				addressList.add(new String[] { slot(parts, 7), type, slot(parts, 0),
						slot(parts, 1), slot(parts, 2), slot(parts, 3), slot(parts, 4),
						slot(parts, 5), slot(parts, 6), slot(parts, 8) });
			} else if (name.equals("ORG")) {
				String[] parts = decodeParts(raw, encoding, charset);
				organization = new String[] { slot(parts, 0), type, slot(parts, 1), null };
				organizationList.add(organization);
			} else if (name.equals("TITLE")) {
				if (organization == null) {
					organization = new String[4];
					organizationList.add(organization);
				}
				organization[3] = decode(raw, encoding, charset);
			} else if (name.equals("BDAY")) {
				birthday = decode(raw, encoding, charset);
			} else if (name.equals("NOTE")) {
				note = decode(raw, encoding, charset);
			} else if (name.equals("URL")) {
				websiteList.add(decode(raw, encoding, charset));
			} else if (name.equals("PHOTO")) {
				photo = raw.replaceAll("\\s", "");
			}
		}

		phones = phoneList.isEmpty() ? null : (String[][]) phoneList.toArray(new String[phoneList.size()][]);
		emails = emailList.isEmpty() ? null : (String[][]) emailList.toArray(new String[emailList.size()][]);
		addresses = addressList.isEmpty() ? null : (String[][]) addressList.toArray(new String[addressList.size()][]);
		organizations = organizationList.isEmpty() ? null : (String[][]) organizationList.toArray(new String[organizationList.size()][]);
		websites = websiteList.isEmpty() ? null : (String[]) websiteList.toArray(new String[websiteList.size()]);
		hasImage = photo != null && photo.length() > 0;
		remoteSynced = modifyTimeChanged;
	}

	/** Empties every field of the card; the ids, groups and flags stay. */
	public void clear() {
		fullName = null;
		names = null;
		phones = null;
		emails = null;
		addresses = null;
		organizations = null;
		birthday = null;
		note = null;
		nickname = null;
		websites = null;
		photo = null;
	}

	/** Drops everything the record holds, so that it can be let go. */
	public void recycle() {
		clear();
		groupIds = null;
		groupNames = null;
		lookupKey = null;
		hasImage = false;
	}

	private static String slot(String[] array, int i) {
		return array != null && i < array.length ? array[i] : null;
	}

	private static String param(String[] params, String key) {
		for (int i = 1; i < params.length; i++) {
			String p = params[i].trim();
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).equalsIgnoreCase(key)) {
				return p.substring(eq + 1);
			}
			// vCard 2.1 also allows a bare value such as "TEL;CELL" or "PHOTO;BASE64".
			if (eq < 0 && key.equals("ENCODING")
					&& (p.equalsIgnoreCase("QUOTED-PRINTABLE") || p.equalsIgnoreCase("BASE64"))) {
				return p;
			}
			if (eq < 0 && key.equals("TYPE")
					&& !p.equalsIgnoreCase("QUOTED-PRINTABLE") && !p.equalsIgnoreCase("BASE64")) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Splits the text into logical lines: a line starting with a space or tab continues the one
	 * before, and a quoted-printable line ending in '=' continues on the next.
	 */
	private static ArrayList<String> unfold(String text) {
		ArrayList<String> lines = new ArrayList<String>();
		String[] physical = text.split("\r\n|\n|\r");
		StringBuilder current = null;
		for (String line : physical) {
			if (current != null && line.length() > 0
					&& (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
				current.append(line.substring(1));
				continue;
			}
			if (current != null && current.length() > 0
					&& current.charAt(current.length() - 1) == '='
					&& current.toString().toUpperCase().contains("QUOTED-PRINTABLE")) {
				current.setLength(current.length() - 1);
				current.append(line);
				continue;
			}
			if (current != null) {
				lines.add(current.toString());
			}
			current = new StringBuilder(line);
		}
		if (current != null) {
			lines.add(current.toString());
		}
		return lines;
	}

	private static String[] decodeParts(String raw, String encoding, String charset)
			throws IOException {
		String[] parts = raw.split(";", -1);
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].length() == 0 ? null : decode(parts[i], encoding, charset);
		}
		return parts;
	}

	private static String decode(String raw, String encoding, String charset) throws IOException {
		if (encoding == null) {
			return raw;
		}
		try {
			if (encoding.equalsIgnoreCase("QUOTED-PRINTABLE")) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream(raw.length());
				for (int i = 0; i < raw.length(); i++) {
					char c = raw.charAt(i);
					if (c == '=' && i + 2 < raw.length()) {
						bytes.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
						i += 2;
					} else {
						bytes.write(c);
					}
				}
				return new String(bytes.toByteArray(), charset);
			}
			if (encoding.equalsIgnoreCase("BASE64") || encoding.equalsIgnoreCase("B")) {
				return new String(ByteCodec.decode(raw.toCharArray(), 0), charset);
			}
		} catch (UnsupportedEncodingException e) {
			throw e;
		} catch (NumberFormatException e) {
			throw new IOException("bad quoted-printable text");
		}
		return raw;
	}
}
