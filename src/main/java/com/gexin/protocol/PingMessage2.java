/*
 * Serialises a type-16 message whose body is only the two-byte seqId, read from and written to
 * offset 0.
 */
package com.gexin.protocol;

import tina.core.io.ByteCodec;
import tina.net.codec.message.BaseMessage;

public class PingMessage2 extends BaseMessage {
	public int seqId;
	
	public PingMessage2() {
		this.type = 16;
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
