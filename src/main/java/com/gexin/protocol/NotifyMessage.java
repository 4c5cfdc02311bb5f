/*
 * Serialises a type-7 message with no seqId: one charset byte, an eight-byte timestamp, a name
 * with a one-byte length, then content with a variable-length count. Unlike the other messages,
 * the first byte goes whole to charsetName with no flag mask.
 */
package com.gexin.protocol;

import tina.core.io.ByteCodec;
import tina.net.codec.message.BaseMessage;

public class NotifyMessage extends BaseMessage {
	public long timestamp;
	public String name;
	public String content;
	public String charset = "UTF-8";
	
	public NotifyMessage() {
		this.type = 7;
	}
	
	@Override
	public void decode(byte[] data) {
		int i = 0;
		
		this.charset = charsetName(data[i++]);
		
		this.timestamp = ByteCodec.readLong(data, i);
		i += 8;
		
		int nameLen = data[i++] & 0xFF;
		try {
			this.name = new String(data, i, nameLen, this.charset);
		} catch (Exception ex) {
			// If the charset is rejected, the name is decoded with the platform default charset
			// instead.
			this.name = new String(data, i, nameLen);
		}
		i += nameLen;
		
		int start = i;
		int contentLen = 0;
		// Reads a big-endian count of 7 bits per byte; if the bytes run out before one without the
		// high bit, i returns to start.
		while (true) {
			if (i >= data.length) {
				i = start;
				break;
			}
			contentLen |= data[i] & 0x7F;
			if ((data[i] & 0x80) == 0)
				break;
			contentLen <<= 7;
			i++;
		}
		
		// Steps past the final count byte; for example, a single count byte 0x05 at index 20 gives
		// contentLen 5, with content starting at 21.
		i++;
		if (contentLen > 0) {
			try {
				this.content = new String(data, i, contentLen, this.charset);
			} catch (Exception ex) {
			}
			i += contentLen;
		}
	}
	
	@Override
	public byte[] encode() {
		byte[] data = null;
		
		try {
			byte[] name = this.name.getBytes(this.charset);
			byte[] content = this.content.getBytes(this.charset);
			byte[] encodedContentLen = ByteCodec.encodeLength(content.length);
			
			// Size is charset byte + timestamp + name length byte + name + count bytes + content.
			data = new byte[8 + 1 + 1 + name.length + content.length + encodedContentLen.length];
			
			ByteCodec.writeByte(charsetCode(this.charset), data, 0);
			
			// writeLong returns the bytes it wrote, and adding the charset byte puts i at 9.
			int i = ByteCodec.writeLong(this.timestamp, data, 1) + 1;
			ByteCodec.writeByte(name.length, data, i);
			i += 1;
			i += ByteCodec.writeBytes(name, 0, data, i, name.length);
			
			i += ByteCodec.writeBytes(encodedContentLen, 0, data, i, encodedContentLen.length);
			i += ByteCodec.writeBytes(content, 0, data, i, content.length);
		} catch (Exception ex) {
			data = null;
		}
		
		return data;
	}
}
