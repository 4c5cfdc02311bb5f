/*
 * Serialises a type-13 message whose whole body is the two-byte seqId; decode reads only the first
 * two bytes, and encode always yields exactly two.
 */
package com.gexin.protocol;

import tina.core.io.ByteCodec;
import tina.net.codec.message.BaseMessage;

public class HeartbeatMessage extends BaseMessage {
	public int seqId;
	
	public HeartbeatMessage() {
		this.type = 13;
	}
	
	@Override
	public void decode(byte[] data) {
		this.seqId = ByteCodec.readShort(data, 0);
	}
	
	@Override
	public byte[] encode() {
		byte[] data = new byte[2];
		ByteCodec.writeShort(this.seqId, data, 0);
		return data;
	}
}
