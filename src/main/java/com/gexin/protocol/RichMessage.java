/*
 * Serialises a type-17 message in this order: seqId, flag/charset byte, timestamp, and text with a
 * one-byte length. Next come the payload with a variable-length count, the tag with a one-byte
 * length, and an optional trailing priority byte, which decode reads only if bytes remain. As with
 * the type-20 message, flags of 192 mean a raw byte[] payload and anything else a string in the
 * message charset. encode writes no priority byte, and it writes a zero tag length when the tag is
 * null or empty.
 */
package com.gexin.protocol;

import tina.core.io.ByteCodec;
import tina.net.codec.message.BaseMessage;

public class RichMessage extends BaseMessage {
	public int seqId;
	public int flags;
	public String charset = "UTF-8";
	public long timestamp;
	public String text;
	public Object payload;
	public String tag;
	public int priority = 0;
	
	public RichMessage() {
		this.type = 17;
	}
	
	@Override
	public void decode(byte[] data) {
		int i = 0;
		this.seqId = ByteCodec.readShort(data, i);
		i += 2;
		
		this.flags = data[i] & 0xC0;
		this.charset = charsetName(data[i++]);
		
		this.timestamp = ByteCodec.readLong(data, i);
		i += 8;
		
		int textLen = data[i++] & 0xFF;
		try {
			this.text = new String(data, i, textLen, this.charset);
		} catch (Exception ex) {
			// A rejected charset sets text to empty rather than leaving a previous value.
			this.text = "";
		}
		i += textLen;
		
		// big-endian varint, 7 bits per byte, high bit set on all but the last byte
		int payloadLen = 0;
		while (true) {
			payloadLen |= data[i] & 0x7F;
			if ((data[i++] & 0x80) == 0)
				break;
			payloadLen <<= 7;
		}
		
		// The count is checked against the bytes left after it, so an oversized count raises
		// IndexOutOfBoundsException before anything is copied.
		if (payloadLen < 0 || payloadLen > data.length - i) {
			throw new IndexOutOfBoundsException("payload length " + payloadLen + " exceeds remaining " + (data.length - i));
		}
		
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
		i += payloadLen;
		
		// A zero tag length leaves tag unchanged and consumes only the length byte.
		int tagLen = data[i++] & 0xFF;
		if (tagLen > 0) {
			try {
				this.tag = new String(data, i, tagLen, this.charset);
			} catch (Exception ex) {
			}
			i += tagLen;
		}
		
		// Example: with empty text, payload and tag, i reaches 14 here, so a 15th byte becomes the
		// priority.
		if (i < data.length) {
			this.priority = data[i++] & 0xFF;
		}
	}
	
	@Override
	public byte[] encode() {
		byte[] data = null;
		
		try {
			byte[] text = this.text.getBytes(this.charset);
			byte[] payload = null;
			byte[] tag = null;
			int payloadLen = 0;
			
			// Empty strings count as absent, giving a zero payload count or tag length.
			if (this.payload != null && !"".equals(this.payload)) {
				payload = this.flags == 192 ? (byte[])this.payload : ((String)this.payload).getBytes(this.charset);
			}
			
			if (this.tag != null && !"".equals(this.tag)) {
				tag = this.tag.getBytes(this.charset);
			}
			
			payloadLen = payload == null ? 0 : payload.length;
			int tagLen = tag == null ? 0 : tag.length;
			
			byte[] encodedPayloadLen = ByteCodec.encodeLength(payloadLen);
			// 13 covers seqId 2, flag byte 1, timestamp 8, text length byte 1 and tag length byte
			// 1.
			data = new byte[13 + text.length + encodedPayloadLen.length + payloadLen + tagLen];
			int i = 0;
			
			i += ByteCodec.writeShort(this.seqId, data, i);
			i += ByteCodec.writeByte(this.flags | charsetCode(this.charset), data, i);
			i += ByteCodec.writeLong(this.timestamp, data, i);
			i += ByteCodec.writeByte(text.length, data, i);
			i += ByteCodec.writeBytes(text, 0, data, i, text.length);
			i += ByteCodec.writeBytes(encodedPayloadLen, 0, data, i, encodedPayloadLen.length);
			
			if (payloadLen > 0) {
				i += ByteCodec.writeBytes(payload, 0, data, i, payloadLen);
			}
			
			i += ByteCodec.writeByte(tagLen, data, i);
			if (tagLen > 0) {
				i += ByteCodec.writeBytes(tag, 0, data, i, tagLen);
			}
		} catch (Exception ex) {
		}
		
		return data;
	}
}
