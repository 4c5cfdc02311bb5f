/*
 * Serialises a type-23 message laid out like the type-22 data message, with two additions. A
 * content string, preceded by a one-byte length, follows expireTime, and an optional trailing
 * priority byte may follow it. decode reads the priority only when bytes remain after content, so
 * shorter bodies keep the default of 0. encode returns null if text, tag or content is null,
 * because getBytes then throws and the exception is swallowed before the array exists.
 */
package com.gexin.protocol;

import tina.core.io.ByteCodec;
import tina.net.codec.message.BaseMessage;

public class DeviceMessage extends BaseMessage {
	public int seqId;
	public int flags;
	public String charset = "UTF-8";
	public long timestamp;
	public String text;
	public String content;
	public long expireTime;
	public String tag;
	public int priority = 0;
	
	public DeviceMessage() {
		this.type = 23;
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
		
		int tagLen = data[i++] & 0xFF;
		try {
			this.tag = new String(data, i, tagLen, this.charset);
		} catch (Exception ex) {
		}
		i += tagLen;
		
		this.expireTime = ByteCodec.readLong(data, i);
		i += 8;
		
		int contentLen = data[i++] & 0xFF;
		try {
			this.content = new String(data, i, contentLen, this.charset);
		} catch (Exception ex) {
		}
		i += contentLen;
		
		// Example: with text, tag and content all empty, i reaches 22 here, so a 23rd byte is
		// taken as the priority.
		if (i < data.length) {
			this.priority = data[i++] & 0xFF;
		}
	}
	
	@Override
	public byte[] encode() {
		byte[] data = null;
		
		try {
			byte[] text = this.text.getBytes(this.charset);
			byte[] tag = this.tag.getBytes(this.charset);
			byte[] content = this.content.getBytes(this.charset);
			
			// 22 covers seqId 2, flag byte 1, timestamp 8, three one-byte lengths and expireTime
			// 8.
			data = new byte[22 + text.length + tag.length + content.length];
			int i = 0;
			
			i += ByteCodec.writeShort(this.seqId, data, i);
			i += ByteCodec.writeByte(this.flags | charsetCode(this.charset), data, i);
			i += ByteCodec.writeLong(this.timestamp, data, i);
			i += ByteCodec.writeByte(text.length, data, i);
			i += ByteCodec.writeBytes(text, 0, data, i, text.length);
			i += ByteCodec.writeByte(tag.length, data, i);
			i += ByteCodec.writeBytes(tag, 0, data, i, tag.length);
			i += ByteCodec.writeLong(this.expireTime, data, i);
			i += ByteCodec.writeByte(content.length, data, i);
			i += ByteCodec.writeBytes(content, 0, data, i, content.length);
		} catch (Exception ex) {
		}
		
		return data;
	}
}
