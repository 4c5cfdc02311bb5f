package tina.core.io;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Big-endian readers and writers over byte arrays (writers return the number of bytes written),
 * the length varint of the socket frames and message bodies, and Base64 text.
 */
public final class ByteCodec {

	private static final char[] BASE64 =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	private ByteCodec() {
	}

	public static int writeByte(int value, byte[] dst, int off) {
		dst[off] = (byte) value;
		return 1;
	}

	public static int writeShort(int value, byte[] dst, int off) {
		dst[off] = (byte) (value >> 8);
		dst[off + 1] = (byte) value;
		return 2;
	}

	public static int writeLong(long value, byte[] dst, int off) {
		for (int i = 7; i >= 0; i--) {
			dst[off + i] = (byte) value;
			value >>= 8;
		}
		return 8;
	}

	public static int writeBytes(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		System.arraycopy(src, srcOff, dst, dstOff, len);
		return len;
	}

	/** Unsigned 16-bit value. */
	public static int readShort(byte[] src, int off) {
		return ((src[off] & 0xFF) << 8) | (src[off + 1] & 0xFF);
	}

	public static int readInt(byte[] src, int off) {
		return ((src[off] & 0xFF) << 24) | ((src[off + 1] & 0xFF) << 16)
				| ((src[off + 2] & 0xFF) << 8) | (src[off + 3] & 0xFF);
	}

	public static long readLong(byte[] src, int off) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (src[off + i] & 0xFF);
		}
		return value;
	}

	/**
	 * Length as a varint: 7 bits a byte, most significant group first, 0x80 set on every byte but
	 * the last (0 is one byte 0x00, 300 is 0x82 0x2C).
	 */
	public static byte[] encodeLength(int length) {
		int count = 1;
		for (int v = length >>> 7; v != 0; v >>>= 7) {
			count++;
		}
		byte[] out = new byte[count];
		for (int i = count - 1; i >= 0; i--) {
			out[i] = (byte) ((length & 0x7F) | (i == count - 1 ? 0 : 0x80));
			length >>>= 7;
		}
		return out;
	}

	/**
	 * Base64 of data from off on, with a '\n' after every lineLength characters (no breaks when
	 * lineLength is 0 or less).
	 */
	public static String encode(byte[] data, int off, int lineLength) {
		StringBuilder out = new StringBuilder((data.length - off + 2) / 3 * 4 + 8);
		int column = 0;
		for (int i = off; i < data.length; i += 3) {
			int n = (data[i] & 0xFF) << 16;
			int left = data.length - i;
			if (left > 1) {
				n |= (data[i + 1] & 0xFF) << 8;
			}
			if (left > 2) {
				n |= data[i + 2] & 0xFF;
			}
			for (int k = 0; k < 4; k++) {
				if (lineLength > 0 && column == lineLength) {
					out.append('\n');
					column = 0;
				}
				out.append(k <= left ? BASE64[(n >> (18 - 6 * k)) & 0x3F] : '=');
				column++;
			}
		}
		return out.toString();
	}

	/** Base64 of the text's bytes in the given charset, on one line. */
	public static String encode(String text, String charset) {
		if (text == null) {
			return null;
		}
		try {
			return encode(text.getBytes(charset), 0, 0);
		} catch (UnsupportedEncodingException ex) {
			return encode(text.getBytes(), 0, 0);
		}
	}

	/**
	 * Decodes Base64 text from off on. Characters outside the alphabet (line breaks, spaces) are
	 * skipped; '=' ends the data.
	 */
	public static byte[] decode(char[] text, int off) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length * 3 / 4);
		int n = 0;
		int bits = 0;
		for (int i = off; i < text.length; i++) {
			char c = text[i];
			int v;
			if (c >= 'A' && c <= 'Z') {
				v = c - 'A';
			} else if (c >= 'a' && c <= 'z') {
				v = c - 'a' + 26;
			} else if (c >= '0' && c <= '9') {
				v = c - '0' + 52;
			} else if (c == '+') {
				v = 62;
			} else if (c == '/') {
				v = 63;
			} else if (c == '=') {
				break;
			} else {
				continue;
			}
			n = (n << 6) | v;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out.write((n >> bits) & 0xFF);
			}
		}
		return out.toByteArray();
	}
}
