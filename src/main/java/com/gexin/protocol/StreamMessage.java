/*
 * Serialises a type-24 message laid out like the type-22 data message, except that the tag length
 * is a variable-length count rather than one byte. decode therefore does not cap the tag at 255
 * bytes. A null tag is encoded as an empty one, while a null text makes encode return null.
 */
package com.gexin.protocol;

import tina.core.io.ByteCodec;
import tina.net.codec.message.BaseMessage;

public class StreamMessage extends BaseMessage {
	public int seqId;
	public int flags;
	public String charset = "UTF-8";
	public long timestamp;
	public String text;
	public long expireTime;
	public String tag;
	
	public StreamMessage() {
		this.type = 24;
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
		}
		i += textLen;
		
		// This is the same big-endian count of 7 bits per byte used elsewhere; bytes 0x82 0x01
		// give (2 << 7) | 1 = 257.
		int tagLen = 0;
		while (true) {
			tagLen |= data[i] & 0x7F;
			if ((data[i++] & 0x80) == 0)
				break;
			tagLen <<= 7;
		}
		
		try {
			this.tag = new String(data, i, tagLen, this.charset);
		} catch (Exception ex) {
		}
		// expireTime starts right after the tag, so a wrong count shifts where the timestamp is
		// read.
		i += tagLen;
		
		this.expireTime = ByteCodec.readLong(data, i);
		i += 8;
	}
	
	@Override
	public byte[] encode() {
		byte[] data = null;
		
		try {
			byte[] text = this.text.getBytes(this.charset);
			byte[] tag = this.tag != null ? this.tag.getBytes(this.charset) : "".getBytes(this.charset);
			
			byte[] encodedTagLen = ByteCodec.encodeLength(tag.length);
			// 20 covers seqId 2, flag byte 1, timestamp 8, text length byte 1 and expireTime 8.
			data = new byte[20 + encodedTagLen.length + text.length + (tag == null ? 0 : tag.length)];
			int i = 0;
			
			i += ByteCodec.writeShort(this.seqId, data, i);
			i += ByteCodec.writeByte(this.flags | charsetCode(this.charset), data, i);
			i += ByteCodec.writeLong(this.timestamp, data, i);
			i += ByteCodec.writeByte(text.length, data, i);
			i += ByteCodec.writeBytes(text, 0, data, i, text.length);
			i += ByteCodec.writeBytes(encodedTagLen, 0, data, i, encodedTagLen.length);
			i += ByteCodec.writeBytes(tag, 0, data, i, tag.length);
			i += ByteCodec.writeLong(this.expireTime, data, i);
		} catch (Exception ex) {
		}
		
		return data;
	}
}
