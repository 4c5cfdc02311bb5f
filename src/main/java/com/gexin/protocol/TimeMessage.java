/*
 * Serialises a type-9 message whose whole body is one eight-byte timestamp at offset 0, so encode
 * always yields exactly eight bytes.
 */
package com.gexin.protocol;

import tina.core.io.ByteCodec;
import tina.net.codec.message.BaseMessage;

public class TimeMessage extends BaseMessage {
	public long timestamp;
	
	public TimeMessage() {
		this.type = 9;
	}
	
	@Override
	public void decode(byte[] data) {
		this.timestamp = ByteCodec.readLong(data, 0);
	}
	
	@Override
	public byte[] encode() {
		byte[] data = new byte[8];
		ByteCodec.writeLong(this.timestamp, data, 0);
		return data;
	}
}
