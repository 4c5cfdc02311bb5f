/*
 * Text media part, type 1, whose content is its text, taken from the payload when small or read
 * lazily from its stored file.
 */
package im.gexin.talk.media;

import im.gexin.talk.contact.Request;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class TextPart extends MediaPart {

	String text;
	
	TextPart() {
		super(1);
	}
	
	/**
	 * Payloads under 1024 bytes with valid bounds are decoded as UTF-8 into memory, while a
	 * 2000-byte one leaves text null for getText. Either way the payload is still written to file.
	 */
	@Override
	int load(byte[] buffer, int offset, int length, Request m) {
		if (length < 1024) {
			if (buffer != null && offset >= 0 && length > 0 && offset + length <= buffer.length) {
				try {
					text = new String(buffer, offset, length, "UTF-8");
				} catch(UnsupportedEncodingException e) {
					text = null;
				}
			}
		}
		return super.load(buffer, offset, length, m);
	}
	
	/**
	 * Reads the whole file with the platform default charset in 1024-char chunks. On any I/O
	 * failure it returns null and leaves text unset, so the next call tries again.
	 */
	public String getText() {
		if (text == null) {
			Reader reader = null;
			try {
				reader = new InputStreamReader(new FileInputStream(path));
				char[] buffer = new char[1024];
				StringBuffer content = new StringBuffer();
				for (;;) {
					int length = reader.read(buffer);
					if (length != -1) {
						content.append(new String(buffer, 0, length));
					} else {
						text = content.toString();
						break;
					}
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return text;
	}

	@Override
	public Object getContent() {
		return getText();
	}

	public void setText(String txt) {
		text = txt;
	}
}
