package tina.net.codec.message;

import tina.core.task.AbstractTask;

/**
 * A message of the socket protocol. On the wire each message is one frame: its type byte, the
 * body length as a ByteCodec.encodeLength varint, then the body that encode() gives and decode()
 * reads (see tina.core.io.IoService). A received message is posted to the handlers as a
 * TaskSession whose getProgress() is its type.
 * <p>
 * Bodies that carry text keep its charset in the low 6 bits of one byte (charsetCode) and flags
 * in the top 2 bits (0xC0: the payload is binary).
 */
public abstract class BaseMessage extends AbstractTask {

	private static final String[] CHARSETS = { "UTF-8", "GBK", "GB2312", "ISO-8859-1", "US-ASCII",
			"UTF-16BE", "UTF-16LE", "Big5" };

	public int type;

	public abstract void decode(byte[] data);

	public abstract byte[] encode();

	/** The charset named by the low 6 bits of a flags byte; UTF-8 for an unknown code. */
	public static String charsetName(byte code) {
		int i = code & 0x3F;
		return i < CHARSETS.length ? CHARSETS[i] : CHARSETS[0];
	}

	/** The 6-bit code of a charset name; 0 (UTF-8) for one not in the table. */
	public static int charsetCode(String charset) {
		for (int i = 0; i < CHARSETS.length; i++) {
			if (CHARSETS[i].equalsIgnoreCase(charset)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getProgress() {
		return type;
	}
}
