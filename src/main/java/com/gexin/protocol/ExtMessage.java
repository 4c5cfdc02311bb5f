/*
 * Serialises a type-20 message: a two-byte seqId, a flag/charset byte, text with a one-byte
 * length, a variable-length payload count, then the payload. When both flag bits are set (192),
 * the payload is kept as a raw byte array; otherwise it is a string in the message charset. encode
 * must therefore get a byte[] payload in the first case and a String otherwise, or the cast throws
 * and null is returned.
 */
package com.gexin.protocol;

import tina.core.io.ByteCodec;
import tina.net.codec.message.BaseMessage;

public class ExtMessage extends BaseMessage {
	public int seqId;
	public int flags;
	public String charset = "UTF-8";
	public String text;
	public Object payload;
	
	public ExtMessage() {
		this.type = 20;
	}
	
	@Override
	public void decode(byte[] data) {
		int i = 0;
		this.seqId = ByteCodec.readShort(data, i);
		i += 2;
		
		this.flags = data[i] & 0xC0;
		this.charset = charsetName(data[i++]);
		
		int textLen = data[i++] & 0xFF;
		try {
			this.text = new String(data, i, textLen, this.charset);
		} catch (Exception ex) {
		}
		i += textLen;
		
		// Reads a big-endian count of 7 bits per byte that continues while the high bit is set;
		// bytes 0x81 0x00 give 1 << 7 = 128.
		int payloadLen = 0;
		
		while (i < data.length) {
			payloadLen |= data[i] & 0x7F;
			if ((data[i++] & 0x80) == 0)
				break;
			payloadLen <<= 7;
		}
		
		// The count is bounded by the whole message length, and exceeding it raises
		// IndexOutOfBoundsException.
		if (payloadLen < 0 || payloadLen > data.length) {
			throw new IndexOutOfBoundsException("payload length " + payloadLen + " exceeds message length " + data.length);
		}
		
		// the payload occupies the last payloadLen bytes
		i = data.length - payloadLen;
		// A zero count leaves payload as it was.
		if (payloadLen > 0) {
			if (this.flags == 192) {
				this.payload = new byte[payloadLen];
				System.arraycopy(data, i, this.payload, 0, payloadLen);
			}
			else {
				try {
					this.payload = new String(data, i, payloadLen, this.charset);
				} catch (Exception ex) {
				}
			}
		}
	}
	
	@Override
	public byte[] encode() {
		byte[] data = null;
		
		try {
			byte[] text = this.text.getBytes(this.charset);
			byte[] payload = null;
			int payloadLen = 0;
			
			// An empty-string payload is encoded as absent, with a zero count and no payload
			// bytes.
			if (this.payload != null && !this.payload.equals("")) {
				payload = this.flags == 192 ? (byte[])this.payload : ((String)this.payload).getBytes(this.charset);
				payloadLen = payload.length;
			}
			
			payloadLen = payload == null ? 0 : payload.length;
			byte[] encodedPayloadLen = ByteCodec.encodeLength(payloadLen);
			// 4 covers seqId 2, flag byte 1 and text length byte 1.
			data = new byte[4 + text.length + encodedPayloadLen.length + payloadLen];
			int i = 0;
			
			i += ByteCodec.writeShort(this.seqId, data, i);
			i += ByteCodec.writeByte(this.flags | charsetCode(this.charset), data, i);
			i += ByteCodec.writeByte(text.length, data, i);
			i += ByteCodec.writeBytes(text, 0, data, i, text.length);
			i += ByteCodec.writeBytes(encodedPayloadLen, 0, data, i, encodedPayloadLen.length);
			
			if (payloadLen > 0) {
				i += ByteCodec.writeBytes(payload, 0, data, i, payloadLen);
			}
		} catch (Exception ex) {
		}
		
		return data;
	}
}
